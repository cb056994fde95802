package com.htc.ad.adcontroller;

import android.content.Context;

/**
 * Store of pre-downloaded ads. Each tryFetch call returns a ready ad of its type, or null, and
 * starts the pre-download of another one while the queue has room.
 */
interface ADCacheManager {
	void deinit();

	QueuedAD tryFetchBanner(String placementId);

	QueuedAD tryFetchPlacement(String placementId, int width, int height);

	QueuedAD tryFetchVideo(String placementId);

	QueuedAD tryFetch3DPlacement(String placementId, int width, int height);

	void init(Context context, String appId, String appKey, String posId,
			GameEngineType engineType, String engineVersion, ADCompletionCallback listener);

	void removeServedAD(QueuedAD queuedAd);

	QueuedAD tryFetch360Video(String placementId);

	QueuedAD tryFetchExpandADInScene(String placementId, int width, int height);

	QueuedAD tryFetchEndGame(String placementId);

	QueuedAD tryFetchExpandADInApp(String placementId, int width, int height);

	QueuedAD tryFetchMixed(String placementId);

	QueuedAD tryFetch3DModel(String placementId);

}
