/*
 * Fetches the ad configuration from a server with a single GET and feeds the result into the
 * ADConfigManager singleton. After a connectivity check, it requests JSON from the host plus a
 * fixed API path and reports the status and elapsed time to RequestReporter. It then starts from
 * the manager's current values and overwrites each one whose key is present in the response body.
 * The full set goes to updateConfig. URL, network and JSON failures are logged and end the attempt
 * before updateConfig, leaving the stored config as it was.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;
import com.htc.ad.common.RequestReporter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a context and a host; each fetchAdConfig call opens its own connection.
 */
class ADConfigRequest {
    private static final String TAG = "htcAD.ADConfigRequest";

    //api://adconfig/v1/get
    private static final String API_PATH = "/api/adconfig/v1/get/";

    //Http response JSON key field
    private static final String JSON_KEY_BASE_URI = "Ad_Baseuri";
    /**
     * Response keys map one-to-one onto ADConfigManager settings; a key missing from the response
     * keeps the manager's current value.
     */
    private static final String JSON_KEY_TTL = "Ad_Config_TTL";
    private static final String JSON_KEY_PLACEMENT_EFFECT_MILLIS = "Ad_Place_Effect_Minisec";
    private static final String JSON_KEY_VIDEO_EFFECT_PERCENT = "Ad_Video_Effect_Percent";
    private static final String JSON_KEY_PLACEMENT_TRACK_ANGLE = "MobileVR_2DPlace_VTrack_Angel";
    private static final String JSON_KEY_PLACEMENT_TRACK_RATIO = "MobileVR_2DPlace_VTrack_Ratio";
    private static final String JSON_KEY_VIDEO_TRACK_ANGLE = "MobileVR_2DVideo_VTrack_Angel";
    private static final String JSON_KEY_VIDEO_TRACK_RATIO = "MobileVR_2DVideo_VTrack_Ratio";
    private static final String JSON_KEY_SKIP_MILLIS = "Mobile_Skip_Minisec";
    private static final String JSON_KEY_360_CONTROL_ANGLE = "MobileVR_360Video_Contro_Angel";
    private static final String JSON_KEY_360_CONTROL_MILLIS = "MobileVR_360Video_Contro_Second";
    private static final String JSON_KEY_VIDEO_VOLUME_ENABLED = "MobileVR_Video_Volume_Enabled";
    private static final String JSON_KEY_LOADING_MILLIS = "Mobile_Loading_Minisec";
    private static final String JSON_KEY_3D_MODEL_EFFECT_MILLIS = "3D_Model_EFT_View_Minisec";
    private static final String JSON_KEY_3D_MODEL_SKIP_MILLIS = "3D_Model_Skip_Minisec";
    private static final String JSON_KEY_PREDOWNLOAD_TTL = "Mobile_Predownload_TTL";
    private static final String JSON_KEY_DEVICE_QUEUE_SIZE = "Mobile_Device_Queue_Size";
    private static final String JSON_KEY_APP_QUEUE_SIZE = "Mobile_App_Queue_Size";
    private static final String JSON_KEY_RETRY_THRESHOLD = "Mobile_Retry_Threshold";
    private static final String JSON_KEY_DIRECT_ACCESS_AD_TYPES = "Mobile_Direct_Access_Ad_Types";

    private final Context context;
    /**
     * Joined to API_PATH by plain string concatenation, with no handling of a trailing slash.
     */
    private final String host;

    //Constructor
    public ADConfigRequest(Context context, String host) {
        Logger.getInstance().i(TAG, "ADConfigRequest host:" + host);

        this.context = context;
        this.host = host;
    }

    //Trigger to the http API
    public void fetchAdConfig() {
        Logger.getInstance().i(TAG, "send");

        HttpURLConnection urlConn;

        try {
            // Returns before any connection or report when there is no connected active network.
            if (false == NetworkUtils.isNetworkAvailable(context)) {
                Logger.getInstance().i(TAG, "connection is not available");
                return;
            }

            //Setup http url connection and default settings.
            String urlPath = host + API_PATH;
            Logger.getInstance().d(TAG, "request:" + urlPath);

            URL url = new URL(urlPath);
            urlConn = (HttpURLConnection) url.openConnection();
            // Asks for a JSON body; the platform header always carries the same fixed value.
            urlConn.setRequestProperty("Accept", "application/json");
            urlConn.setRequestProperty("X-HTC-VAD-Device-Platform", "and");
            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false);
            urlConn.setAllowUserInteraction(false);
            // The same 5000 ms limit applies to connecting and to each read; exceeding either
            // throws an IOException that is caught below.
            int ConnectionTimeout = 5000;
            urlConn.setConnectTimeout(ConnectionTimeout);
            urlConn.setReadTimeout(ConnectionTimeout);
            urlConn.connect();

            // Timing starts after connect, so responseTime covers waiting for the status and
            // reading the body, not connection setup.
            long beginTime = System.currentTimeMillis();
            int responseCode = urlConn.getResponseCode();
            String responseMessage = urlConn.getResponseMessage();
            String reponseString = null;
            //Trigger the http GET method request and get the response.
            reponseString = NetworkUtils.readStreamToString(urlConn.getInputStream());
            Logger.getInstance().d(TAG, "ResponseCode:" + Integer.toString(responseCode));
            Logger.getInstance().d(TAG, "ResponseMessage:" + responseMessage);
            Logger.getInstance().d(TAG, "Response:" + reponseString);
            //Update the reponseTime information
            long responseTime = System.currentTimeMillis() - beginTime;

            RequestReporter responseLogger = RequestReporter.getInstance(context);
            // The report gets an empty first argument, the status code and elapsed milliseconds as
            // strings, the status message and the API path.
            responseLogger.reportRequest("", Integer.toString(responseCode), Long.toString(responseTime), responseMessage, API_PATH);

            //Parsing the JSON response and compare the value with shared preferences ADConfigManager.
            // If the response has a key field then update it into preferences.
            ADConfigManager config = ADConfigManager.getInstance(context);
            // The manager's current values serve as the starting point, so fields missing from the
            // response are written back unchanged.
            String baseUri = config.getBaseUri();
            int adConfigTtl = config.getAdConfigTtl();
            int placementEffectMillis = config.getPlacementEffectMillis();
            int videoEffectPercentage = config.getVideoEffectPercentage();
            int placementTrackAngle = config.getPlacementTrackAngle();
            float placementTrackRatio = config.getPlacementTrackRatio();
            int videoTrackAngle = config.getVideoTrackAngle();
            float videoTrackRatio = config.getVideoTrackRatio();
            int skipMillis = config.getSkipMillis();
            int control360Angle = config.get360ControlAngle();
            int control360Millis = config.get360ControlMillis();
            boolean videoVolumeEnabled = config.isVideoVolumeEnabled();
            int loadingMillis = config.getLoadingMillis();
            int modelEffectMillis = config.get3DModelEffectMillis();
            int modelSkipMillis = config.get3DModelSkipMillis();
            int predownloadTtl = config.getPredownloadTtl();
            int deviceQueueSize = config.getDeviceQueueSize();
            int appQueueSize = config.getAppQueueSize();
            int retryThreshold = config.getRetryThreshold();
            ADType[] directAccessAdTypes = config.getDirectAccessAdTypes();

            // A body that is not a JSON object throws JSONException, and so does a present key
            // whose value cannot be read as the expected type; either way every value parsed so
            // far is discarded.
            JSONObject jsonObject = new JSONObject(reponseString);
            if (jsonObject.has(JSON_KEY_BASE_URI)) {
                baseUri = jsonObject.getString(JSON_KEY_BASE_URI);
            }
            if (jsonObject.has(JSON_KEY_TTL)) {
                adConfigTtl = jsonObject.getInt(JSON_KEY_TTL);
            }
            if (jsonObject.has(JSON_KEY_PLACEMENT_EFFECT_MILLIS)) {
                placementEffectMillis = jsonObject.getInt(JSON_KEY_PLACEMENT_EFFECT_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_VIDEO_EFFECT_PERCENT)) {
                videoEffectPercentage = jsonObject.getInt(JSON_KEY_VIDEO_EFFECT_PERCENT);
            }
            if (jsonObject.has(JSON_KEY_PLACEMENT_TRACK_ANGLE)) {
                placementTrackAngle = jsonObject.getInt(JSON_KEY_PLACEMENT_TRACK_ANGLE);
            }
            if (jsonObject.has(JSON_KEY_PLACEMENT_TRACK_RATIO)) {
                // Read as a double and narrowed to float to match the stored type; for example,
                // 0.25 stays 0.25.
                placementTrackRatio = (float)jsonObject.getDouble(JSON_KEY_PLACEMENT_TRACK_RATIO);
            }
            if (jsonObject.has(JSON_KEY_VIDEO_TRACK_ANGLE)) {
                videoTrackAngle = jsonObject.getInt(JSON_KEY_VIDEO_TRACK_ANGLE);
            }
            if (jsonObject.has(JSON_KEY_VIDEO_TRACK_RATIO)) {
                videoTrackRatio = (float)jsonObject.getDouble(JSON_KEY_VIDEO_TRACK_RATIO);
            }
            if (jsonObject.has(JSON_KEY_SKIP_MILLIS)) {
                skipMillis = jsonObject.getInt(JSON_KEY_SKIP_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_360_CONTROL_ANGLE)) {
                control360Angle = jsonObject.getInt(JSON_KEY_360_CONTROL_ANGLE);
            }
            if (jsonObject.has(JSON_KEY_360_CONTROL_MILLIS)) {
                control360Millis = jsonObject.getInt(JSON_KEY_360_CONTROL_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_VIDEO_VOLUME_ENABLED)) {
                videoVolumeEnabled = jsonObject.getBoolean(JSON_KEY_VIDEO_VOLUME_ENABLED);
            }
            if (jsonObject.has(JSON_KEY_LOADING_MILLIS)) {
                loadingMillis = jsonObject.getInt(JSON_KEY_LOADING_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_3D_MODEL_EFFECT_MILLIS)) {
                modelEffectMillis = jsonObject.getInt(JSON_KEY_3D_MODEL_EFFECT_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_3D_MODEL_SKIP_MILLIS)) {
                modelSkipMillis = jsonObject.getInt(JSON_KEY_3D_MODEL_SKIP_MILLIS);
            }
            if (jsonObject.has(JSON_KEY_PREDOWNLOAD_TTL)) {
                predownloadTtl = jsonObject.getInt(JSON_KEY_PREDOWNLOAD_TTL);
            }
            if (jsonObject.has(JSON_KEY_DEVICE_QUEUE_SIZE)) {
                deviceQueueSize = jsonObject.getInt(JSON_KEY_DEVICE_QUEUE_SIZE);
            }
            if (jsonObject.has(JSON_KEY_APP_QUEUE_SIZE)) {
                appQueueSize = jsonObject.getInt(JSON_KEY_APP_QUEUE_SIZE);
            }
            if (jsonObject.has(JSON_KEY_RETRY_THRESHOLD)) {
                retryThreshold = jsonObject.getInt(JSON_KEY_RETRY_THRESHOLD);
            }
            if (jsonObject.has(JSON_KEY_DIRECT_ACCESS_AD_TYPES)) {
                // The list is replaced, not merged. An empty JSON array gives an empty list, after
                // which isDirectAccessType returns false for every type. Each element is mapped
                // through ADType.fromString.
                JSONArray jsonArray = jsonObject.getJSONArray(JSON_KEY_DIRECT_ACCESS_AD_TYPES);
                directAccessAdTypes = new ADType[jsonArray.length()];
                for (int i = 0; i < directAccessAdTypes.length; i++) {
                    directAccessAdTypes[i] = ADType.fromString(jsonArray.getString(i));
                }
            }

            // Reached only when every step above succeeded; it writes all values and restarts the
            // TTL clock.
            config.updateConfig(
                baseUri,
                adConfigTtl,
                placementEffectMillis,
                videoEffectPercentage,
                placementTrackAngle,
                placementTrackRatio,
                videoTrackAngle,
                videoTrackRatio,
                skipMillis,
                control360Angle,
                control360Millis,
                videoVolumeEnabled,
                loadingMillis,
                modelEffectMillis,
                modelSkipMillis,
                predownloadTtl,
                deviceQueueSize,
                appQueueSize,
                retryThreshold,
                directAccessAdTypes
            );
        }
        catch (MalformedURLException ex) {
            // Failures are logged and not rethrown, so the thread ends and the previously loaded
            // values remain.
            Logger.getInstance().e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Logger.getInstance().e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        catch (JSONException ex) {
            Logger.getInstance().e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }
}
