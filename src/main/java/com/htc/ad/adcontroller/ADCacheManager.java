package com.htc.ad.adcontroller;

import android.content.Context;

/**
 * Cache of queued ads keyed by ad type, optionally with width and height. The lookup variants
 * differ in whether the entry is removed.
 */
interface ADCacheManager {
	void clearAds();

	QueuedAD findAd(String adType);

	QueuedAD findAdBySize(String adType, int width, int height);

	QueuedAD loadAd(String adType);

	QueuedAD loadAdBySize(String adType, int width, int height);

	void requestAd(Context fetchContext, String apiKey, String version, String placementId,
			GameEngineType gameEngineType, String adTypeParam, ADCompletionCallback completion);

	void storeAd(QueuedAD queuedAd);

	QueuedAD removeAd(String adType);

	QueuedAD removeAdBySize(String adType, int width, int height);

	QueuedAD peekAd(String adType);

	QueuedAD peekAdBySize(String adType, int width, int height);

	QueuedAD takeAd(String adType);

	QueuedAD queryAd(String adType);

}
