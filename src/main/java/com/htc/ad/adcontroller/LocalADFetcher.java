/*
 * Serves fixed sample ads built from files in the external storage root and never contacts a
 * server. Each fetch method draws a new id from ADRequestIdHelper, stores it in requestId and
 * returns it. Only fetchVideo, fetch360Video, fetch3DModel and fetchMixed also start a thread
 * whose task calls one build method and passes the result to notifyListener. The other six fetch
 * methods only return an id, so their callers never receive a response. The build methods read
 * requestId when they run, and setListener must be called first or the built responses are
 * dropped.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.os.Environment;

import com.htc.ad.common.Logger;

/**
 * Fetcher that serves fixed sample ads built from files on external storage instead of contacting
 * a server. Each fetch stores its request id in requestId, and every response built later carries
 * that id.
 */
class LocalADFetcher implements ADStatsRecorder {

    private static final String TAG = "htcAD.LocalADFetcher";
    private final Context context;
    /**
     * Written by the calling thread in every fetch method and read by the worker threads through
     * the build methods, so both sides share this one field.
     */
    private int requestId;
    /**
     * Stays null until setListener receives a non-null callback; while it is null, notifyListener
     * discards every built response.
     */
    private ADFetchCallback listener = null;

    /**
     * The context is used for drawing request ids and for constructing each AD in the build
     * methods.
     */
    public LocalADFetcher(Context context) {
        Logger.getInstance().i(TAG, "LocalADFetcher");
        this.context = context;
    }

    /**
     * Only logs the call; none of the device fields are stored or sent anywhere.
     */
    @Override
    public void reportUserData(String appPlatform, String appVersion, String deviceManufacturer, String deviceProduct,
            String deviceOsVersion) {
        Logger.getInstance().i(TAG, "reportUserData");
    }

    /**
     * Ignores every argument, because this fetcher keeps no configuration.
     */
    @Override
    public void init(String appId, String userId, String bundleId, GameEngineType engineType, String engineVersion) {
    }

    /**
     * Builds an OK response holding a single video AD whose video and cover image point at
     * Loading.mp4 and LoadingCover.jpg. VideoFetchTask uses it, and MixedFetchTask falls back to
     * it for any type name it does not recognize.
     */
    final ADFetcherResponse buildLoadingResponse() {
        ADFetcherResponse response = new ADFetcherResponse();
        response.setID(this.requestId);
        response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
        AD ad = new AD(this.context);
        ad.setADType(ADType.AD_TYPE_VIDEO);
        ADVideo video = new ADVideo();
        video.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/Loading.mp4");
        ADImage cover = new ADImage();
        cover.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/LoadingCover.jpg");
        video.setCover(cover);
        ad.setVideo(video);
        response.addAD(ad);
        return response;
    }

    /**
     * Same shape as the loading response, but the AD type is AD_TYPE_360VIDEO and no cover image
     * is attached.
     */
    final ADFetcherResponse build360VideoResponse() {
        ADFetcherResponse response = new ADFetcherResponse();
        response.setID(this.requestId);
        response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
        AD ad = new AD(this.context);
        ad.setADType(ADType.AD_TYPE_360VIDEO);
        ADVideo video = new ADVideo();
        video.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/360Loading.mp4");
        ad.setVideo(video);
        response.addAD(ad);
        return response;
    }

    /**
     * The model bundle carries two named extra assets, "dll" read from local storage and "skip"
     * fetched over https, plus a tracker holding a duration tracker set to 3.0f.
     */
    final ADFetcherResponse build3DModelResponse() {
        ADFetcherResponse response = new ADFetcherResponse();
        response.setID(this.requestId);
        response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
        AD ad = new AD(this.context);
        ad.setADType(ADType.AD_TYPE_3DMODEL);
        AD3DModel model = new AD3DModel();
        model.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/3DModel.assetbundle");
        ADExtraAsset dll = new ADExtraAsset();
        dll.setName("dll");
        dll.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/3DModelDLL.assetbundle");
        model.addExtraAsset(dll);
        ADExtraAsset skip = new ADExtraAsset();
        skip.setName("skip");
        // This is the only asset in this class that is not a local file;
        // build3DModelWithVideoResponse uses the same URL.
        skip.setURL("https://cdn.example/ad-campaign/b7d119c4-1c09-4e51-b7b0-033e60066867/9ad0871b-779f-499a-af54-fdc13e7f9dcc/1507283922504-skip_animation_MVR_5.6.assetbundle");
        model.addExtraAsset(skip);
        ad.set3DModel(model);
        ThreeDModelADTracker tracker = new ThreeDModelADTracker();
        ThreeDModelADDurationTracker duration = new ThreeDModelADDurationTracker();
        duration.setDuration(3.0f);
        tracker.setDurationTracker(duration);
        ad.set3DModelADTracker(tracker);
        response.addAD(ad);
        return response;
    }

    /**
     * Differs from build3DModelResponse in its bundle files, an extra event named "end", and a
     * child video AD attached to the model AD.
     */
    final ADFetcherResponse build3DModelWithVideoResponse() {
        ADFetcherResponse response = new ADFetcherResponse();
        response.setID(this.requestId);
        response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
        AD ad = new AD(this.context);
        ad.setADType(ADType.AD_TYPE_3DMODEL);
        AD3DModel model = new AD3DModel();
        model.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/3DModel2.assetbundle");
        ADExtraEvent event = new ADExtraEvent();
        event.setName("end");
        // Keep the number at the end of this action equal to the child AD id set below, 12345,
        // since both refer to the same AD.
        event.setAction("extad://aid/12345");
        model.addExtraEvent(event);
        ADExtraAsset dll = new ADExtraAsset();
        dll.setName("dll");
        dll.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/3DModelDLL2.assetbundle");
        model.addExtraAsset(dll);
        ADExtraAsset skip = new ADExtraAsset();
        skip.setName("skip");
        skip.setURL("https://cdn.example/ad-campaign/b7d119c4-1c09-4e51-b7b0-033e60066867/9ad0871b-779f-499a-af54-fdc13e7f9dcc/1507283922504-skip_animation_MVR_5.6.assetbundle");
        model.addExtraAsset(skip);
        ad.set3DModel(model);
        ThreeDModelADTracker tracker = new ThreeDModelADTracker();
        ThreeDModelADDurationTracker duration = new ThreeDModelADDurationTracker();
        duration.setDuration(3.0f);
        tracker.setDurationTracker(duration);
        ad.set3DModelADTracker(tracker);
        // Video AD played after the 3D model's "end" event
        AD child = new AD(this.context);
        child.setID("12345");
        child.setADType(ADType.AD_TYPE_VIDEO);
        ADVideo video = new ADVideo();
        video.setURL("file://" + Environment.getExternalStorageDirectory().getPath() + "/3DModelVideo2.mp4");
        child.setVideo(video);
        ad.addChildAD(child);
        response.addAD(ad);
        return response;
    }

    /**
     * Called from the worker threads, so onFetched runs on that worker thread and not on the
     * thread that called fetch. The type is passed separately from the response, so for a mixed
     * fetch the callback receives AD_TYPE_MIXED whatever sample was built.
     */
    void notifyListener(ADFetcherResponse response, ADType type) {
        if (this.listener != null) {
            this.listener.onFetched(type, response);
        }
    }

    /**
     * Returns a fresh id but starts no task, so no response is ever delivered for it;
     * fetchPlacement, fetch3DPlacement, fetchExpandADInScene, fetchEndGame and fetchExpandADInApp
     * behave the same way.
     */
    @Override
    public int fetchBanner(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetchBanner");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    @Override
    public int fetchPlacement(String appkey, int width, int height, int scenTag) {
        Logger.getInstance().i(TAG, "fetchPlacement");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    @Override
    public void setListener(ADFetchCallback pListener) {
        if (pListener != null) {
            this.listener = pListener;
        }
    }

    @Override
    public int fetchVideo(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetchVideo");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        // The task reads requestId only when it runs, so it may pick up the id of a later fetch.
        new Thread(new VideoFetchTask(this)).start();
        return this.requestId;
    }

    @Override
    public int fetch3DPlacement(String appkey, int width, int height, int scenTag) {
        Logger.getInstance().i(TAG, "fetch3DPlacement");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    /**
     * Like fetchVideo, but the thread delivers the 360-degree video sample.
     */
    @Override
    public int fetch360Video(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetch360Video");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        new Thread(new Video360FetchTask(this)).start();
        return this.requestId;
    }

    @Override
    public int fetchExpandADInScene(String appkey, int width, int height, int scenTag) {
        Logger.getInstance().i(TAG, "fetchExpandADInScene");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    @Override
    public int fetchEndGame(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetchEndGame");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    @Override
    public int fetchExpandADInApp(String appkey, int width, int height, int scenTag) {
        Logger.getInstance().i(TAG, "fetchExpandADInApp");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        return requestId;
    }

    /**
     * Like fetchVideo, but the thread delivers the first 3D model sample.
     */
    @Override
    public int fetch3DModel(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetch3DModel");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        new Thread(new ModelFetchTask(this)).start();
        return this.requestId;
    }

    /**
     * The appkey is passed to MixedFetchTask as its type selector. For example, appkey "3DModel2"
     * delivers build3DModelWithVideoResponse, "360Video" delivers the 360 sample, and "banner"
     * falls back to the loading video, each reported as AD_TYPE_MIXED.
     */
    @Override
    public int fetchMixed(String appkey, int scenTag) {
        Logger.getInstance().i(TAG, "fetchMixed");
        int requestId = ADRequestIdHelper.nextRequestId(this.context);
        this.requestId = requestId;
        new Thread(new MixedFetchTask(this, appkey)).start();
        return this.requestId;
    }
}
