/*
 * Serves ad fetch requests through one shared controller instance. Each fetch method first asks
 * the predownload store (mPreDownloader) for a stored entry while mIsValid is true. On a hit it
 * wraps the entry into an OK response with a new request id and queues it under its ADType. On a
 * miss it calls the network fetcher (mAdFetcher) when Wi-Fi is up or the config allows that type
 * without Wi-Fi, and mAdFetcher reports results back through FetchCompletedForwarder. update hands
 * at most one queued response to the listener per call, and handleADPlayed records played store
 * entries so deinit can remove them from the store.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.BIReporter;
import com.htc.ad.common.LanguageManager;
import com.htc.ad.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ADController {

    /**
     * Supplies the per-type rule for network fetches without Wi-Fi and every timing, angle and
     * ratio value the getters return.
     */
    private ADConfigManager mConfig;
    private Context mContext;

    private ADControllerListener mListener;

    //pre-download part
    private ADStatsRecorder mAdFetcher;
    /**
     * Predownload store whose tryFetch methods give a stored QueuedAD, or null when nothing
     * matches the request.
     */
    private ADCacheManager mPreDownloader;
    /**
     * Filled by buildResponse for every ad served from the store, so handleADPlayed can map a
     * played ad back to its entry. Ads fetched over the network never appear here. Cleared in
     * deinit.
     */
    private HashMap mAdToAdStoreEntry; //Map: ad -> QueuedAD
    /**
     * Entries marked played, each held once. deinit hands them to mPreDownloader via removeServedAD
     * before the store is cleared.
     */
    private ArrayList<QueuedAD> mPlayedStoreEntries;

    /**
     * Holds one queue per ADType, all created in the constructor including AD_TYPE_UNKNOWN, so
     * get(type) never returns null for an enum value. Concurrent queues allow offer and poll from
     * different threads.
     */
    private ConcurrentHashMap<ADType, ConcurrentLinkedQueue<ADFetcherResponse>> mAdQueues = new ConcurrentHashMap<ADType, ConcurrentLinkedQueue<ADFetcherResponse>>();
    volatile boolean mInitialized;
    /**
     * Gates every store lookup in the response helpers. The constructor leaves it false and deinit
     * sets it false.
     */
    volatile boolean mIsValid;

    private static final String TAG = "htcAD.ADController";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed controller.
     */
    private static volatile ADController INSTANCE;

    /**
     * Protected so callers go through getInstance. It wires the fetcher, the store and the config,
     * and gives each ADType an empty queue.
     */
    protected ADController(Context context) {
        this.mContext = context;
        BIReporter.getInstance(context);

        // Loads request id state through ADRequestIdHelper, which buildResponse later draws ids
        // from.
        ADRequestIdHelper.loadRequestId(mContext);

        //predownload
        mAdFetcher = new AdFetcherImpl(context);
        // Fetch results from mAdFetcher are passed back to this controller through the
        // forwarder.
        FetchCompletedForwarder fetchCompletedForwarder = new FetchCompletedForwarder(this);
        mAdFetcher.setListener(fetchCompletedForwarder);
        mPreDownloader = new PreDownloadHelper();
        mAdToAdStoreEntry = new HashMap(); //Map: ad -> QueuedAD
        mPlayedStoreEntries = new ArrayList<QueuedAD>();
        mConfig = ADConfigManager.getInstance(context);

        for (ADType adType : ADType.values()) {
            mAdQueues.put(adType, new ConcurrentLinkedQueue<ADFetcherResponse>());
        }
    }

    /**
     * Makes an OK response from a store entry: it takes the next request id, copies in each of the
     * entry's ads and records ad to entry in mAdToAdStoreEntry. An entry holding two non-null ads
     * yields getADCount() of 2 and two map entries that both point at the same QueuedAD.
     */
    private ADFetcherResponse buildResponse(QueuedAD queuedAD) {
        ADFetcherResponse response = new ADFetcherResponse();
        response.setID(ADRequestIdHelper.nextRequestId(mContext));
        response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
        for (AD ad : queuedAD.getAds()) {
            mAdToAdStoreEntry.put(ad, queuedAD);
            response.addAD(ad);
        }
        return response;
    }

    /**
     * This helper and each of the similar response helpers below return null when mIsValid is
     * false or the store has no match. Otherwise they return a response built from the stored
     * entry.
     */
    private ADFetcherResponse bannerResponse(String placementId) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchBanner(placementId);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse threeDModelResponse(String placementId) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetch3DModel(placementId);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse placement3DResponse(String packageName, int width, int height) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetch3DPlacement(packageName, width, height);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse endGameResponse(String packageName) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchEndGame(packageName);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse expandAdInAppResponse(String packageName, int width, int height) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchExpandADInApp(packageName, width, height);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse expandAdInSceneResponse(String packageName, int width, int height) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchExpandADInScene(packageName, width, height);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse mixedResponse(String packageName) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchMixed(packageName);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse video360Response(String packageName) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetch360Video(packageName);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    private ADFetcherResponse placementResponse(String packageName, int width, int height) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchPlacement(packageName, width, height);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    /**
     * Package-visible and final, so code in this package can queue a response for update to
     * deliver. The type must be an ADType value so the queue lookup is non-null.
     */
    final void enqueueResponse(ADType type, ADFetcherResponse response) {
        mAdQueues.get(type).offer(response);
    }

    /**
     * Wi-Fi always permits a network fetch. Without it, the config decides per type: a video fetch
     * goes out only if isDirectAccessType(AD_TYPE_VIDEO) is true.
     */
    private boolean isFetchAllowed(ADType type) {
        if (NetworkUtils.isWifiConnected(mContext)) {
            return true;
        } else {
            return mConfig.isDirectAccessType(type);

        }
    }

    private ADFetcherResponse videoResponse(String packageName) {
        ADFetcherResponse response = null;
        if (mIsValid) {
            QueuedAD t = mPreDownloader.tryFetchVideo(packageName);
            if (t != null) {
                response = buildResponse(t);
            }
        }
        return response;
    }

    /**
     * With a null listener, the response that update already polled is dropped.
     */
    private void notifyListener(ADType adType, ADFetcherResponse result) {
        if (mListener != null) {
            mListener.OnFetchADCompleted(adType, result);
        }
    }

    /**
     * Only the first call constructs the controller, so its context is the one kept and contexts
     * passed later are ignored.
     */
    public static ADController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ADController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ADController(context);
                }
            }
        }
        return INSTANCE;

    }

    /**
     * Played entries are removed from the store before its deinit. mIsValid is set false so
     * fetches skip the store until something sets it true again.
     */
    public void deinit() {
        Logger.getInstance().i(TAG, "deinit");

        //predownload part
        for (QueuedAD e : mPlayedStoreEntries) {
            mPreDownloader.removeServedAD(e);
        }
        mPlayedStoreEntries.clear();
        mAdToAdStoreEntry.clear();
        mPreDownloader.deinit();

        // With this false, fetch calls skip the store and go straight to the network check.
        mIsValid = false;
        //predownload end

        for (ADType adType : ADType.values()) {
            // Undelivered responses in every queue are discarded as well.
            mAdQueues.get(adType).clear();
        }
    }

    /**
     * Returns the stored response's request id when the store serves it, else the id mAdFetcher
     * returns when a network fetch is allowed, else -1. Each fetch method below follows the same
     * steps for its own type.
     */
    public int fetch360Video(String packageName, int count) {
        Logger.getInstance().i(TAG, "fetch360Video");

        int requestResult = -1;
        ADFetcherResponse response = video360Response(packageName);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload 360 video fetched");
            // Queued rather than passed to the listener now, so delivery happens on a later update
            // call.
            enqueueResponse(ADType.AD_TYPE_360VIDEO, response);
            requestResult = response.getID();
        } else {

            // On a store miss, the network is used only when Wi-Fi or the config permits it;
            // otherwise -1 is returned.
            if (isFetchAllowed(ADType.AD_TYPE_360VIDEO)) {
                requestResult = mAdFetcher.fetch360Video(packageName, count);
            }
        }
        return requestResult;
    }

    public int fetch3DModel(String packageName, int count) {
        Logger.getInstance().i(TAG, "fetch3DModel");

        int requestResult = -1;
        ADFetcherResponse response = threeDModelResponse(packageName);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload 3D model fetched");
            enqueueResponse(ADType.AD_TYPE_3DMODEL, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_3DMODEL)) {
                requestResult = mAdFetcher.fetch3DModel(packageName, count);
            }
        }
        return requestResult;
    }

    public int fetch3DPlacement(String packageName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetch3DPlacement");

        int requestResult = -1;
        ADFetcherResponse response = placement3DResponse(packageName, width, height);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload 3D placement fetched");
            enqueueResponse(ADType.AD_TYPE_3DPLACEMENT, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_3DPLACEMENT)) {
                requestResult = mAdFetcher.fetch3DPlacement(packageName, width, height,
                        count);
            }
        }
        return requestResult;
    }

    public int fetchBanner(String placementId, int count) {
        Logger.getInstance().i(TAG, "fetchBanner");

        int requestResult = -1;
        ADFetcherResponse response = bannerResponse(placementId);

        if (response != null) {
            Logger.getInstance().i(TAG, "predownload banner fetched");
            enqueueResponse(ADType.AD_TYPE_BANNER, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_BANNER)) {
                requestResult = mAdFetcher.fetchBanner(placementId, count);
            }
        }

        return requestResult;
    }

    public int fetchEndGame(String packageName, int count) {
        Logger.getInstance().i(TAG, "fetchEndGame");

        int requestResult = -1;
        ADFetcherResponse response = endGameResponse(packageName);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload end game fetched");
            enqueueResponse(ADType.AD_TYPE_ENDGAME, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_ENDGAME)) {
                requestResult = mAdFetcher.fetchEndGame(packageName, count);
            }
        }
        return requestResult;
    }

    public int fetchExpandADInApp(String packageName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchExpandADInApp");


        int requestResult = -1;
        ADFetcherResponse response = expandAdInAppResponse(packageName, width, height);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload expand ad in app fetched");
            enqueueResponse(ADType.AD_TYPE_EXPANDADINAPP, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_EXPANDADINAPP)) {
                requestResult = mAdFetcher.fetchExpandADInApp(packageName, width, height,
                        count);
            }
        }
        return requestResult;
    }

    public int fetchExpandADInScene(String packageName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchExpandADInScene");


        int requestResult = -1;
        ADFetcherResponse response = expandAdInSceneResponse(packageName, width, height);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload expand ad in scene fetched");
            enqueueResponse(ADType.AD_TYPE_EXPANDADINSCENE, response);
            requestResult = response.getID();
        }
        else {

            if (isFetchAllowed(ADType.AD_TYPE_EXPANDADINSCENE)) {
                requestResult = mAdFetcher.fetchExpandADInScene(packageName, width, height,
                        count);
            }
        }
        return requestResult;
    }

    public int fetchMixed(String packageName, int count) {
        Logger.getInstance().i(TAG, "fetchMixed");


        int requestResult = -1;
        ADFetcherResponse response = mixedResponse(packageName);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload mixed fetched");
            enqueueResponse(ADType.AD_TYPE_MIXED, response);
            requestResult = response.getID();
        }
        else {

            if (isFetchAllowed(ADType.AD_TYPE_MIXED)) {
                requestResult = mAdFetcher.fetchMixed(packageName, count);
            }
        }
        return requestResult;
    }

    public int fetchPlacement(String packageName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchPlacement");

        int requestResult = -1;
        ADFetcherResponse response = placementResponse(packageName, width, height);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload placement fetched");
            enqueueResponse(ADType.AD_TYPE_PLACEMENT, response);
            requestResult = response.getID();
        } else {

            if (isFetchAllowed(ADType.AD_TYPE_PLACEMENT)) {

                requestResult = mAdFetcher.fetchPlacement(packageName, width, height,
                        count);
            }
        }
        return requestResult;
    }

    public int fetchVideo(String packageName, int count) {
        Logger.getInstance().i(TAG, "fetchVideo");

        int requestResult = -1;
        ADFetcherResponse response = videoResponse(packageName);
        if (response != null) {
            Logger.getInstance().i(TAG, "predownload video fetched");
            enqueueResponse(ADType.AD_TYPE_VIDEO, response);
            requestResult = response.getID();
        }
        else {

            if (isFetchAllowed(ADType.AD_TYPE_VIDEO)) {

                requestResult = mAdFetcher.fetchVideo(packageName, count);
            }
        }
        return requestResult;
    }

    /**
     * These getters read ADConfigManager on every call, and nothing is cached in this class.
     */
    public int get3DModelEffectMillisecond() {
        return mConfig.get3DModelEffectMillis();
    }

    public int get3DModelSkipMillisecond() {
        return mConfig.get3DModelSkipMillis();
    }

    public String getLanguage() {
        return LanguageManager.getInstance().getLanguage();
    }

    public int getLoadingMillisecond() {
        return mConfig.getLoadingMillis();
    }

    public int getPlacementEffectMillisecond() {
        return mConfig.getPlacementEffectMillis();
    }

    public int getPlacementTrackAngle() {
        return mConfig.getPlacementTrackAngle();
    }

    public float getPlacementTrackRatio() {
        return mConfig.getPlacementTrackRatio();
    }

    public int getSkipMillisecond() {
        return mConfig.getSkipMillis();
    }

    public int getVideo360ControlAngle() {
        return mConfig.get360ControlAngle();
    }

    public int getVideo360ControlMillisecond() {
        return mConfig.get360ControlMillis();
    }

    public int getVideoEffectPercentage() {
        return mConfig.getVideoEffectPercentage();
    }

    public int getVideoTrackAngle() {
        return mConfig.getVideoTrackAngle();
    }

    public float getVideoTrackRatio() {
        return mConfig.getVideoTrackRatio();
    }

    /**
     * Only ads that came from the store have a map entry; others are ignored. If ads A and B of
     * one entry are played in turn, the contains check adds that entry only at A, and B finds it
     * already listed.
     */
    public void handleADPlayed(AD ad) {
        QueuedAD storeEntry = (QueuedAD) mAdToAdStoreEntry.get(ad);
        if (storeEntry != null && mPlayedStoreEntries.contains(storeEntry) == false) {
            Logger.getInstance().i(TAG, "handleADPlayed(" + ad.getID() + ") mark predownload ad played");
            mPlayedStoreEntries.add(storeEntry);
        }
    }

    /**
     * type is mapped with GameEngineType.fromValue, which gives null for values other than 0 and
     * 1. That result goes unchanged to both the fetcher and the store.
     */
    public void init(String appKey, String appId, String packageName, int type, String version) {
        GameEngineType engineType = GameEngineType.fromValue(type);
        Logger.getInstance().i(TAG, "init(" + appKey + ", " + appId + ", " + packageName + ", " + engineType + ", " + version + ")");

        mAdFetcher.init(appKey, appId, packageName, engineType, version);
        // Set before mPreDownloader.init so the flag is already true if the init handler runs.
        mInitialized = true;

        // PredownloaderInitHandler receives this controller along with the store's init call.
        mPreDownloader.init(mContext, appKey, appId, packageName, engineType, version, new PredownloaderInitHandler(this));
        BIReporter.setAppInfo(packageName, appKey);
    }

    public boolean isVideoVolumeEnabled() {
        return mConfig.isVideoVolumeEnabled();
    }

    public void reportUserData(String appPlatform, String appVersion, String deviceManufacturer, String deviceProduct, String deviceOsVersion) {
        Logger.getInstance().i(TAG, "reportUserData(" + appPlatform + ", " + appVersion + ", " + deviceManufacturer + ", " + deviceProduct + ", " + deviceOsVersion + ")");

        mAdFetcher.reportUserData(appPlatform, appVersion, deviceManufacturer, deviceProduct, deviceOsVersion);
    }

    /**
     * Delivers at most one response per call, scanning types in ADType declaration order and
     * taking from the first non-empty queue. With one banner and one video response queued, the
     * first call delivers the banner and the second the video, so update must run once per queued
     * response to drain them all.
     */
    public void update() {

        ADFetcherResponse result = null;
        ADType type = null;
        for (ADType adType : ADType.values()) {
            result = mAdQueues.get(adType).poll();
            if (result != null) {
                type = adType;
                break;
            }
        }
        if (result != null) {
            notifyListener(type, result);
        }
    }

    public void setListener(ADControllerListener listener) {
        this.mListener = listener;
    }

    /**
     * The constructor already called BIReporter.getInstance with a context; this call passes null.
     */
    public void sendBIError(String dataType, String error){
        BIReporter.getInstance(null).reportError(dataType, error);
    }
}
