/*
 * Builds and launches ad fetch requests and user data reports for the ad controller. init stores
 * the app, user, bundle and engine settings that later requests read, and setListener installs the
 * callback that receives results. Each public fetch method draws a fresh id into the shared
 * requestId field. fetchAd then checks the inputs and either reports a parameter error straight to
 * the listener on the calling thread or hands an ADRequest to a new thread. The id is returned so
 * callers can match it with the id in the response.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

class AdFetcherImpl implements ADStatsRecorder {
    private static final String logTag = "htcAD.ADFetcher";
    private int requestId;
    private ADFetchCallback listener = null;
    /**
     * Empty until a fetch passes a non-null pid; the last such pid is kept and reused by later
     * fetches that pass null.
     */
    private String appKey = "";
    private String appId = "";
    private String userId = "";
    private String bundleId = "";
    /**
     * Defaults to Unity, so getEngineName yields a "unity-" prefix if init is never called.
     */
    private GameEngineType engineType = GameEngineType.GAME_ENGINE_TYPE_UNITY;
    private String engineVersion = "";
    private final Context context;

    /**
     * Requests the client id through ClientIDHelper as soon as the fetcher is built, before any
     * fetch.
     */
    public AdFetcherImpl(Context context) {
        Logger.getInstance().i(logTag, "ADFetcher");
        this.context = context;
        ClientIDHelper.fetchClientId(this.context);
    }

    /**
     * Combines an engine prefix with the stored version, e.g. Unity with version "5.6" gives
     * "unity-5.6"; any other engine type gets no prefix, leaving just the version.
     */
    private String getEngineName() {
        String prefix = "";
        switch (engineType) {
            case GAME_ENGINE_TYPE_UNITY:
                prefix = "unity-";
                break;
            case GAME_ENGINE_TYPE_UNREAL:
                prefix = "unreal-";
                break;
        }
        return prefix + engineVersion;
    }

    /**
     * Results are dropped silently when no listener has been set.
     */
    private void notifyListener(ADFetcherResponse response, ADType adType) {
        if (listener != null) {
            listener.onFetched(adType, response);
        }
    }

    /**
     * Shared by every fetch method; it reads requestId from the field, so the caller must assign
     * it first.
     */
    private void fetchAd(ADType adType, String pid, int width, int height, int count) {
        Logger.getInstance().i(logTag, "fetchAD adType = " + adType + ", width = " + width + ", height = " + height + ", mRequestID = " + requestId + ", count = " + count);
        if (pid != null) {
            appKey = pid;
        }
        // A count below one fails before any network work, and the error response carries the
        // current request id.
        if (count < 1) {
            ADFetcherResponse response = new ADFetcherResponse();
            response.setID(requestId);
            response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS);
            notifyListener(response, adType);
        } else if (appKey == null || appKey.isEmpty() || appId == null || appId.isEmpty()) {
            Logger.getInstance().w(logTag, "parameter is empty!");
            ADFetcherResponse response = new ADFetcherResponse();
            response.setID(requestId);
            response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS);
            notifyListener(response, adType);
        } else {
            String baseUri = ADConfigManager.getInstance(this.context).getBaseUri();
            ADRequest request = new ADRequest(this.context, baseUri, HttpMethodType.HTTPS_GET);
            request.setListener(listener);
            request.setFetchId(requestId);
            request.setAdType(adType);
            request.setPid(appKey);
            request.setAppId(appId);
            request.setSdkVersion(bundleId);
            // Sent as width x height, e.g. 1024 and 768 become "1024x768".
            request.setResolution(width + "x" + height);
            request.setCount(count);
            request.setPlayer(getEngineName());
            // The network call runs on its own thread, so the fetch method returns the id without
            // waiting for it.
            new Thread(new FetchTask(this, request)).start();
        }
    }

    @Override
    public int fetchBanner(String pid, int count) {
        Logger.getInstance().i(logTag, "fetchBanner");
        // Each call overwrites requestId; banner and the other fixed-size ad types send 1024x768.
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_BANNER, pid, 1024, 768, count);
        return requestId;
    }

    @Override
    public int fetchPlacement(String pid, int width, int height, int count) {
        Logger.getInstance().i(logTag, "fetchPlacement");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_PLACEMENT, pid, width, height, count);
        return requestId;
    }

    @Override
    public void setListener(ADFetchCallback listener) {
        // A null listener is ignored, so an installed listener cannot be cleared this way.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void init(String appId, String userId, String bundleId, GameEngineType engineType, String engineVersion) {
        if (appId != null) {
            this.appId = appId;
        }
        if (userId != null) {
            this.userId = userId;
        }
        if (bundleId != null) {
            this.bundleId = bundleId;
        }
        this.engineType = engineType;
        if (engineVersion != null) {
            this.engineVersion = engineVersion;
        }
    }

    @Override
    public void reportUserData(String appPlatForm, String appVerison, String deviceManu, String deviceProduct, String deviceOSVersion) {
        Logger.getInstance().i(logTag, "reportUserData");
        String baseUri = ADConfigManager.getInstance(this.context).getBaseUri();
        UserDataRequest request = new UserDataRequest(this.context, baseUri);
        request.setSdkProduct(userId);
        request.setSdkVersion(bundleId);
        request.setAppId(appId);
        request.setAppPlatform(appPlatForm);
        request.setAppVersion(appVerison);
        request.setDeviceManufacturer(deviceManu);
        request.setDeviceProduct(deviceProduct);
        request.setDeviceOsVersion(deviceOSVersion);
        new Thread(new ReportUserDataTask(this, request)).start();
    }

    @Override
    public int fetchVideo(String pid, int count) {
        Logger.getInstance().i(logTag, "fetchVideo");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_VIDEO, pid, 1024, 768, count);
        return requestId;
    }

    @Override
    public int fetch3DPlacement(String pid, int width, int height, int count) {
        Logger.getInstance().i(logTag, "fetch3DPlacement");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_3DPLACEMENT, pid, width, height, count);
        return requestId;
    }

    @Override
    public int fetch360Video(String pid, int count) {
        Logger.getInstance().i(logTag, "fetch360Video");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        // 360 video asks for a 1920x960 resolution instead of the default 1024x768.
        fetchAd(ADType.AD_TYPE_360VIDEO, pid, 1920, 960, count);
        return requestId;
    }

    @Override
    public int fetchExpandADInScene(String pid, int width, int height, int count) {
        Logger.getInstance().i(logTag, "fetchExpandADInScene");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_EXPANDADINSCENE, pid, width, height, count);
        return requestId;
    }

    @Override
    public int fetchEndGame(String pid, int count) {
        Logger.getInstance().i(logTag, "fetchEndGame");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_ENDGAME, pid, 1024, 768, count);
        return requestId;
    }

    @Override
    public int fetchExpandADInApp(String pid, int width, int height, int count) {
        Logger.getInstance().i(logTag, "fetchExpandADInApp");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_EXPANDADINAPP, pid, width, height, count);
        return requestId;
    }

    @Override
    public int fetch3DModel(String pid, int count) {
        Logger.getInstance().i(logTag, "fetch3DModel");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_3DMODEL, pid, 1024, 768, count);
        return requestId;
    }

    @Override
    public int fetchMixed(String pid, int count) {
        Logger.getInstance().i(logTag, "fetchMixed");
        requestId = ADRequestIdHelper.nextRequestId(this.context);
        fetchAd(ADType.AD_TYPE_MIXED, pid, 1024, 768, count);
        return requestId;
    }
}
