/*
 * Collects app and device profile fields through the setters, then send POSTs them as one JSON
 * object to host plus "/api/adprofile/v1/add/". send checks the network, reads a location, waits
 * for the client id and builds the parameter map. It then writes the body, reads the response and
 * reports the status, message and elapsed time to RequestReporter. It blocks on network I/O and
 * sleeps, so it must run off Android's main thread, where network access throws. Every failure is
 * logged and swallowed, so the caller gets no result.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.location.Location;

import com.htc.ad.common.LocationHelper;
import com.htc.ad.common.LocationPriority;
import com.htc.ad.common.Logger;
import com.htc.ad.common.RequestReporter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class UserDataRequest {
    private static final String TAG = "htcAD.UserDataRequest";
    /**
     * Rebuilt from the current fields on each send, so setters called before send take effect.
     */
    private HashMap params;
    private final String host;
    private String sdkProduct = "";
    private String sdkVersion = "";
    private String appId = "";
    private String appPlatform = "";
    private String appVersion = "";
    private String deviceManufacturer = "";
    private String deviceProduct = "";
    private String deviceOsVersion = "";
    /**
     * Sent as 0.0 whenever no location has been obtained.
     */
    private double geoLat = 0.0;
    private double geoLon = 0.0;
    private String deviceId = "";
    private final Context context;

    public UserDataRequest(Context mcx, String baseUrl) {
        Logger.getInstance().i(TAG, "UserDataRequest host:" + baseUrl);
        this.context = mcx;
        this.host = baseUrl;
    }

    /**
     * Every value is stored as a String; send converts the two coordinates back to numbers.
     */
    private void buildParams() {
        this.params = new HashMap();
        this.params.put("sdkProduct", this.sdkProduct);
        this.params.put("sdkVersion", this.sdkVersion);
        this.params.put("appId", this.appId);
        this.params.put("appPlatform", this.appPlatform);
        this.params.put("appVersion", this.appVersion);
        this.params.put("deviceManufacturer", this.deviceManufacturer);
        this.params.put("deviceProduct", this.deviceProduct);
        this.params.put("deviceOsVersion", this.deviceOsVersion);
        this.params.put("geoLat", String.valueOf(this.geoLat));
        this.params.put("geoLon", String.valueOf(this.geoLon));
        this.params.put("id", this.deviceId);
    }

    void send() {
        Logger.getInstance().i(TAG, "send");
        try {
            boolean connected = NetworkUtils.isNetworkAvailable(this.context);
            if (connected) {
                // When this returns null, the coordinates already held, initially 0.0, are sent
                // instead.
                Location location = LocationHelper.getInstance().getLocation(this.context, 8, LocationPriority.NORMAL);
                if (location != null) {
                    Logger.getInstance().i(TAG, "location getAccuracy = " + location.getAccuracy());
                    Logger.getInstance().d(TAG, "location getLongitude = " + location.getLongitude());
                    Logger.getInstance().d(TAG, "location getLatitude = " + location.getLatitude());
                    this.geoLon = location.getLongitude();
                    this.geoLat = location.getLatitude();
                }
                // Wait up to two seconds for the client id to become available
                int count = 0;
                // At most 10 × 200 ms = 2,000 ms of waiting; after that, whatever getClientId
                // returns is sent.
                while (!ClientIDHelper.isReady() && count < 10) {
                    Thread.sleep(200);
                    count++;
                }
                this.deviceId = ClientIDHelper.getClientId();
                buildParams();
                // The host is joined as is, so a host ending in "/" produces a double slash.
                String urlString = this.host + "/api/adprofile/v1/add/";
                Logger.getInstance().d(TAG, "request:" + urlString);
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestMethod("POST");
                conn.connect();
                JSONObject vp = new JSONObject();
                // Only geoLat and geoLon become JSON numbers, so 0.0 is sent as the number 0.0 and
                // not as the text "0.0"; every other value stays a string.
                for (Map.Entry p : (Set<Map.Entry>) this.params.entrySet()) {
                    String key = ((String) p.getKey()).toString();
                    String value = ((String) p.getValue()).toString();
                    Logger.getInstance().d(TAG, key + " : " + value);
                    if (key.equals("geoLat") || key.equals("geoLon")) {
                        vp.put(key, Double.parseDouble(value));
                    } else {
                        vp.put(key, value);
                    }
                }
                Logger.getInstance().d(TAG, vp.toString());
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the Content-Type header.
                byte[] data = vp.toString().getBytes();
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                // The timer starts after the body is written, so the reported time covers waiting
                // for and reading the response only.
                long startTime = System.currentTimeMillis();
                int responseCode = conn.getResponseCode();
                String responseMessage = conn.getResponseMessage();
                // For error statuses, HttpURLConnection throws here, so the catch block runs and
                // no request report is sent.
                String result = NetworkUtils.readStreamToString(conn.getInputStream());
                Logger.getInstance().d(TAG, "ResponseCode:" + Integer.toString(responseCode));
                Logger.getInstance().d(TAG, "ResponseMessage:" + responseMessage);
                Logger.getInstance().d(TAG, "Response:" + result);
                long endTime = System.currentTimeMillis() - startTime;
                RequestReporter.getInstance(this.context).reportRequest("", Integer.toString(responseCode), Long.toString(endTime), responseMessage, "/api/adprofile/v1/add/");
                return;
            }
            // Reached only when no network is available, because the successful path returns
            // earlier.
            Logger.getInstance().i(TAG, "connection is not available");
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().e(TAG, ex.toString());
        }
    }

    /**
     * Null arguments are ignored, so the field keeps its previous value, initially the empty
     * string, and the map never holds null.
     */
    void setSdkProduct(String sdkProduct) {
        if (sdkProduct != null) {
            this.sdkProduct = sdkProduct;
        }
    }

    void setSdkVersion(String sdkVersion) {
        if (sdkVersion != null) {
            this.sdkVersion = sdkVersion;
        }
    }

    void setAppId(String appId) {
        if (appId != null) {
            this.appId = appId;
        }
    }

    void setAppPlatform(String appPlatform) {
        if (appPlatform != null) {
            this.appPlatform = appPlatform;
        }
    }

    void setAppVersion(String appVersion) {
        if (appVersion != null) {
            this.appVersion = appVersion;
        }
    }

    void setDeviceManufacturer(String deviceManufacturer) {
        if (deviceManufacturer != null) {
            this.deviceManufacturer = deviceManufacturer;
        }
    }

    void setDeviceProduct(String deviceProduct) {
        if (deviceProduct != null) {
            this.deviceProduct = deviceProduct;
        }
    }

    void setDeviceOsVersion(String deviceOsVersion) {
        if (deviceOsVersion != null) {
            this.deviceOsVersion = deviceOsVersion;
        }
    }
}
