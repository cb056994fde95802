/*
 * Keeps one process-wide set of ad runtime settings: timings, tracking angles and ratios,
 * predownload limits and the direct-access ad types. The settings start from compiled-in defaults
 * and are then overlaid with values from two SharedPreferences files. Construction reads the
 * stored values and starts a background thread that runs an ADConfigRequest when the stored update
 * time is at least the TTL, in seconds, in the past. That request reads the current values through
 * the getters, overwrites the fields present in the server response and passes the whole set back
 * through updateConfig. updateConfig replaces every field and writes them all, with a new
 * timestamp, to preferences. Ad-type lists are stored as one space-separated string.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.ad.common.Logger;

class ADConfigManager {
    private static final String TAG = "htcAD.ADConfigManager";

    /**
     * A separate preferences file whose host entry, when present, takes the place of the base URI
     * stored with the rest of the config.
     */
    private static final String HOST_PREFS_NAME = "HOST";
    private static final String HOST_KEY = "host";

    /**
     * All other settings, plus the time of the last update, live in this file under the keys
     * below. updateConfig writes and loadFromPreferences reads the same keys, so renaming one
     * makes that setting fall back to its default on the next load.
     */
    private static final String CONFIG_PREFS_NAME = "ADCONFIG";
    private static final String KEY_BASE_URI = "adBaseUri";
    private static final String KEY_LAST_UPDATE = "adConfigLastUpdate";
    private static final String KEY_TTL = "adConfigTTL";
    private static final String KEY_PLACEMENT_EFFECT_MILLIS = "placementEffectMillisecond";
    private static final String KEY_VIDEO_EFFECT_PERCENT = "videoEffectPercentage";
    private static final String KEY_PLACEMENT_TRACK_ANGLE = "placementTrackAngle";
    private static final String KEY_PLACEMENT_TRACK_RATIO = "placementTrackRatio";
    private static final String KEY_VIDEO_TRACK_ANGLE = "videoTrackAngle";
    private static final String KEY_VIDEO_TRACK_RATIO = "videoTrackRatio";
    private static final String KEY_SKIP_MILLIS = "skipMillisecond";
    private static final String KEY_360_CONTROL_ANGLE = "video360controlangle";
    private static final String KEY_360_CONTROL_MILLIS = "video360controlmillisecond";
    private static final String KEY_VIDEO_VOLUME_ENABLED = "videoVolumeEnabled";
    private static final String KEY_LOADING_MILLIS = "loadingMillisecond";
    private static final String KEY_3D_MODEL_EFFECT_MILLIS = "3DModelEffectMillisecond";
    private static final String KEY_3D_MODEL_SKIP_MILLIS = "3DModelSkipMillisecond";
    private static final String KEY_PREDOWNLOAD_TTL = "PredownloadTTL";
    private static final String KEY_DEVICE_QUEUE_SIZE = "PredownloadDeviceQueueSize";
    private static final String KEY_APP_QUEUE_SIZE = "PredownloadAppQueueSize";
    private static final String KEY_RETRY_THRESHOLD = "PredownloadRetryThreshold";
    private static final String KEY_DIRECT_ACCESS_AD_TYPES = "DirectAccessADTypes";

    private static final String DEFAULT_BASE_URI = "https://ad-config.example";
    /**
     * Both TTLs are in seconds, the same unit as the timestamps compared in loadFromPreferences
     * and written in updateConfig.
     */
    private static final int DEFAULT_AD_CONFIG_TTL = 86400; //1 day
    private static final int DEFAULT_PLACEMENT_EFFECT_MILLIS = 1000;
    private static final int DEFAULT_VIDEO_EFFECT_PERCENT = 80;
    private static final int DEFAULT_PLACEMENT_TRACK_ANGLE = 60;
    private static final float DEFAULT_PLACEMENT_TRACK_RATIO = 0.1f;
    private static final int DEFAULT_VIDEO_TRACK_ANGLE = 60;
    private static final float DEFAULT_VIDEO_TRACK_RATIO = 0.1f;
    private static final int DEFAULT_SKIP_MILLIS = 5000;
    private static final int DEFAULT_360_CONTROL_ANGLE = 30;
    private static final int DEFAULT_360_CONTROL_MILLIS = 0;
    private static final boolean DEFAULT_VIDEO_VOLUME_ENABLED = true;
    private static final int DEFAULT_LOADING_MILLIS = 10000;
    private static final int DEFAULT_3D_MODEL_EFFECT_MILLIS = 3000;
    private static final int DEFAULT_3D_MODEL_SKIP_MILLIS = 0;
    private static final int DEFAULT_PREDOWNLOAD_TTL = 86400; //1 day
    private static final int DEFAULT_DEVICE_QUEUE_SIZE = 3;
    private static final int DEFAULT_APP_QUEUE_SIZE = 1;
    private static final int DEFAULT_RETRY_THRESHOLD = 5;

    /**
     * The default direct-access list is every ADType value, AD_TYPE_UNKNOWN included; joinAdTypes
     * drops UNKNOWN when this default is turned into a string.
     */
    private static final ADType[] ALL_AD_TYPES = ADType.values();

    /**
     * Used to open both preferences files and passed on to the config request, so it is held for
     * the lifetime of the instance.
     */
    private Context context;

    /**
     * Each field starts at its default so loadFromPreferences can pass the current value as the
     * fallback for a missing key.
     */
    private String baseUri = DEFAULT_BASE_URI;
    private int adConfigTtl = DEFAULT_AD_CONFIG_TTL;
    private int placementEffectMillis = DEFAULT_PLACEMENT_EFFECT_MILLIS;
    private int videoEffectPercentage = DEFAULT_VIDEO_EFFECT_PERCENT;
    private int placementTrackAngle = DEFAULT_PLACEMENT_TRACK_ANGLE;
    private float placementTrackRatio = DEFAULT_PLACEMENT_TRACK_RATIO;
    private int videoTrackAngle = DEFAULT_VIDEO_TRACK_ANGLE;
    private float videoTrackRatio = DEFAULT_VIDEO_TRACK_RATIO;
    private int skipMillis = DEFAULT_SKIP_MILLIS;
    private int control360Angle = DEFAULT_360_CONTROL_ANGLE;
    private int control360Millis = DEFAULT_360_CONTROL_MILLIS;
    private boolean videoVolumeEnabled = DEFAULT_VIDEO_VOLUME_ENABLED;
    private int loadingMillis = DEFAULT_LOADING_MILLIS;
    private int modelEffectMillis = DEFAULT_3D_MODEL_EFFECT_MILLIS;
    private int modelSkipMillis = DEFAULT_3D_MODEL_SKIP_MILLIS;
    private int predownloadTtl = DEFAULT_PREDOWNLOAD_TTL;
    private int deviceQueueSize = DEFAULT_DEVICE_QUEUE_SIZE;
    private int appQueueSize = DEFAULT_APP_QUEUE_SIZE;
    private int retryThreshold = DEFAULT_RETRY_THRESHOLD;
    private ADType[] directAccessAdTypes = ALL_AD_TYPES;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ADConfigManager instance;

    /**
     * The context from the first call is the one kept; later calls return the existing instance
     * whatever context they pass.
     */
    public static ADConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized(ADConfigManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new ADConfigManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Construction reads from disk and may start a network thread, so every new instance repeats
     * that work; getInstance creates it only once.
     */
    public ADConfigManager(Context context) {
        Logger.getInstance().i(TAG, "ADConfigManager()");
        this.context = context;
        loadFromPreferences();
    }

    /**
     * Builds the stored form of a list by joining each type's toString with single spaces and
     * skipping AD_TYPE_UNKNOWN. For example, [UNKNOWN, A, B] gives "A B". An empty or all-unknown
     * array gives an empty string.
     */
    private static String joinAdTypes(ADType[] adTypes) {
        String joined = "";
        for (ADType adType : adTypes) {
            if (adType.equals(ADType.AD_TYPE_UNKNOWN)) {
                continue;
            }

            if (joined.length() > 0) {
                joined += " ";
            }

            joined += adType.toString();
        }

        return joined;
    }

    /**
     * The reverse of joinAdTypes: trims, splits on single spaces and maps each token through
     * ADType.fromString. An empty string still splits into one empty token, so the result has one
     * element. Doubled spaces also produce empty tokens.
     */
    private static ADType[] parseAdTypes(String str) {
        String[] splitStrings = str.trim().split(" ");
        ADType[] adTypes = new ADType[splitStrings.length];
        for (int i = 0; i < splitStrings.length; i++) {
            adTypes[i] = ADType.fromString(splitStrings[i]);
        }

        return adTypes;
    }

    /**
     * Overlays stored values on the current field values, then decides whether the stored config
     * has expired.
     */
    private void loadFromPreferences() {
        //a stored host overrides the stored base URI
        String baseUri;
        boolean exist = false;
        SharedPreferences hostPrefs = this.context.getSharedPreferences(HOST_PREFS_NAME, Context.MODE_PRIVATE);
        // Presence of the key decides, not its value, so any stored host, even one equal to the
        // default, takes precedence over KEY_BASE_URI.
        if (hostPrefs.contains(HOST_KEY)) {
            baseUri = hostPrefs.getString(HOST_KEY, DEFAULT_BASE_URI);
            exist = true;
        }
        else {
            baseUri = DEFAULT_BASE_URI;
        }

        SharedPreferences prefs = this.context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        if (exist) {
            this.baseUri = baseUri;
        }
        else {
            // With no host entry, the stored base URI is used, falling back to the field's
            // default.
            this.baseUri = prefs.getString(KEY_BASE_URI, this.baseUri);
        }
        // Defaults to zero when no update was ever stored, so the TTL check below treats a first
        // run as expired.
        long lastUpdate = prefs.getLong(KEY_LAST_UPDATE, 0);
        this.adConfigTtl = prefs.getInt(KEY_TTL, this.adConfigTtl);
        this.placementEffectMillis = prefs.getInt(KEY_PLACEMENT_EFFECT_MILLIS, this.placementEffectMillis);
        this.videoEffectPercentage = prefs.getInt(KEY_VIDEO_EFFECT_PERCENT, this.videoEffectPercentage);
        this.placementTrackAngle = prefs.getInt(KEY_PLACEMENT_TRACK_ANGLE, this.placementTrackAngle);
        this.placementTrackRatio = prefs.getFloat(KEY_PLACEMENT_TRACK_RATIO, this.placementTrackRatio);
        this.videoTrackAngle = prefs.getInt(KEY_VIDEO_TRACK_ANGLE, this.videoTrackAngle);
        this.videoTrackRatio = prefs.getFloat(KEY_VIDEO_TRACK_RATIO, this.videoTrackRatio);
        this.skipMillis = prefs.getInt(KEY_SKIP_MILLIS, this.skipMillis);
        this.control360Angle = prefs.getInt(KEY_360_CONTROL_ANGLE, this.control360Angle);
        this.control360Millis = prefs.getInt(KEY_360_CONTROL_MILLIS, this.control360Millis);
        this.videoVolumeEnabled = prefs.getBoolean(KEY_VIDEO_VOLUME_ENABLED, this.videoVolumeEnabled);
        this.loadingMillis = prefs.getInt(KEY_LOADING_MILLIS, this.loadingMillis);
        this.modelEffectMillis = prefs.getInt(KEY_3D_MODEL_EFFECT_MILLIS, this.modelEffectMillis);
        this.modelSkipMillis = prefs.getInt(KEY_3D_MODEL_SKIP_MILLIS, this.modelSkipMillis);
        this.predownloadTtl = prefs.getInt(KEY_PREDOWNLOAD_TTL, this.predownloadTtl);
        this.deviceQueueSize = prefs.getInt(KEY_DEVICE_QUEUE_SIZE, this.deviceQueueSize);
        this.appQueueSize = prefs.getInt(KEY_APP_QUEUE_SIZE, this.appQueueSize);
        this.retryThreshold = prefs.getInt(KEY_RETRY_THRESHOLD, this.retryThreshold);
        // With no stored value, the current list is joined (dropping AD_TYPE_UNKNOWN) and parsed
        // again, so the field gets a new array built through ADType.fromString either way.
        this.directAccessAdTypes = parseAdTypes(prefs.getString(KEY_DIRECT_ACCESS_AD_TYPES, joinAdTypes(this.directAccessAdTypes)));

        boolean requestADConfig = false;
        // Seconds since the epoch, the same unit as lastUpdate and the TTL. Example: with
        // lastUpdate 1000 and TTL 86400, a refresh starts once now reaches 87400.
        long now = System.currentTimeMillis() / 1000;
        if (now - lastUpdate >= this.adConfigTtl) {
            Logger.getInstance().i(TAG, "Out of TTL and update AD config");
            requestADConfig = true;
        }
        Logger.getInstance().i(TAG, "requestADConfig: " + requestADConfig);

        // request to fetch AD config
        if (requestADConfig) {
            // The request is given DEFAULT_BASE_URI as its host, whatever host or base URI was
            // loaded above. Its fetchAdConfig calls back into getInstance and updateConfig.
            ADConfigRequest adConfigRequest = new ADConfigRequest(context, DEFAULT_BASE_URI);
            // A plain new thread, so the constructor returns without waiting; the loaded values
            // stay in effect until updateConfig runs.
            new Thread(new ADConfigRequestRunner(this, adConfigRequest)).start();
        }
    }

    /**
     * After updateConfig this is the server's value even if a host entry exists; the host applies
     * again on the next loadFromPreferences.
     */
    public String getBaseUri() {
        return this.baseUri;
    }

    /**
     * Replaces every field at once and stores them with the current time as the last update, which
     * restarts the TTL. Callers must pass the full set, using the getters for values they do not
     * change.
     */
    public void updateConfig(String baseUri,
                             int adConfigTtl,
                             int placementEffectMillis,
                             int videoEffectPercentage,
                             int placementTrackAngle,
                             float placementTrackRatio,
                             int videoTrackAngle,
                             float videoTrackRatio,
                             int skipMillis,
                             int control360Angle,
                             int control360Millis,
                             boolean videoVolumeEnabled,
                             int loadingMillis,
                             int modelEffectMillis,
                             int modelSkipMillis,
                             int predownloadTtl,
                             int deviceQueueSize,
                             int appQueueSize,
                             int retryThreshold,
                             ADType[] directAccessAdTypes) {
        Logger.getInstance().i(TAG, "updateADConfig");

        this.baseUri = baseUri;
        this.adConfigTtl = adConfigTtl;
        this.placementEffectMillis = placementEffectMillis;
        this.videoEffectPercentage = videoEffectPercentage;
        this.placementTrackAngle = placementTrackAngle;
        this.placementTrackRatio = placementTrackRatio;
        this.videoTrackAngle = videoTrackAngle;
        this.videoTrackRatio = videoTrackRatio;
        this.skipMillis = skipMillis;
        this.control360Angle = control360Angle;
        this.control360Millis = control360Millis;
        this.videoVolumeEnabled = videoVolumeEnabled;
        this.loadingMillis = loadingMillis;
        this.modelEffectMillis = modelEffectMillis;
        this.modelSkipMillis = modelSkipMillis;
        this.predownloadTtl = predownloadTtl;
        this.deviceQueueSize = deviceQueueSize;
        this.appQueueSize = appQueueSize;
        this.retryThreshold = retryThreshold;
        this.directAccessAdTypes = directAccessAdTypes;

        long now = System.currentTimeMillis() / 1000;
        SharedPreferences prefs = this.context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Seconds, read back by loadFromPreferences for the expiry check.
        editor.putLong(KEY_LAST_UPDATE, now);
        editor.putString(KEY_BASE_URI, baseUri);
        editor.putInt(KEY_TTL, adConfigTtl);
        editor.putInt(KEY_PLACEMENT_EFFECT_MILLIS, placementEffectMillis);
        editor.putInt(KEY_VIDEO_EFFECT_PERCENT, videoEffectPercentage);
        editor.putInt(KEY_PLACEMENT_TRACK_ANGLE, placementTrackAngle);
        editor.putFloat(KEY_PLACEMENT_TRACK_RATIO, placementTrackRatio);
        editor.putInt(KEY_VIDEO_TRACK_ANGLE, videoTrackAngle);
        editor.putFloat(KEY_VIDEO_TRACK_RATIO, videoTrackRatio);
        editor.putInt(KEY_SKIP_MILLIS, skipMillis);
        editor.putInt(KEY_360_CONTROL_ANGLE, control360Angle);
        editor.putInt(KEY_360_CONTROL_MILLIS, control360Millis);
        editor.putBoolean(KEY_VIDEO_VOLUME_ENABLED, videoVolumeEnabled);
        editor.putInt(KEY_LOADING_MILLIS, loadingMillis);
        editor.putInt(KEY_3D_MODEL_EFFECT_MILLIS, modelEffectMillis);
        editor.putInt(KEY_3D_MODEL_SKIP_MILLIS, modelSkipMillis);
        editor.putInt(KEY_PREDOWNLOAD_TTL, predownloadTtl);
        editor.putInt(KEY_DEVICE_QUEUE_SIZE, deviceQueueSize);
        editor.putInt(KEY_APP_QUEUE_SIZE, appQueueSize);
        editor.putInt(KEY_RETRY_THRESHOLD, retryThreshold);
        // Stored in the space-separated form parseAdTypes reads back; any AD_TYPE_UNKNOWN entries
        // are left out.
        editor.putString(KEY_DIRECT_ACCESS_AD_TYPES, joinAdTypes(directAccessAdTypes));
        // commit writes synchronously on the calling thread, which for fetchAdConfig is the
        // background fetch thread.
        editor.commit();
    }

    /**
     * Linear scan using adType.equals, so a null adType throws NullPointerException. An empty list
     * makes every type return false.
     */
    public boolean isDirectAccessType(ADType adType) {
        for (int i = 0; i < this.directAccessAdTypes.length; i++) {
            if (adType.equals(this.directAccessAdTypes[i])) {
                return true;
            }
        }

        return false;
    }

    public int getAdConfigTtl() {
        return this.adConfigTtl;
    }

    public int getPlacementEffectMillis() {
        return this.placementEffectMillis;
    }

    public int getVideoEffectPercentage() {
        return this.videoEffectPercentage;
    }

    public int getPlacementTrackAngle() {
        return this.placementTrackAngle;
    }

    public float getPlacementTrackRatio() {
        return this.placementTrackRatio ;
    }

    public int getVideoTrackAngle() {
        return this.videoTrackAngle;
    }

    public float getVideoTrackRatio() {
        return this.videoTrackRatio;
    }

    public int getSkipMillis() {
        return this.skipMillis;
    }

    public int get360ControlAngle() {
        return this.control360Angle;
    }

    public int get360ControlMillis() {
        return this.control360Millis;
    }

    public boolean isVideoVolumeEnabled() {
        return this.videoVolumeEnabled;
    }

    public int getLoadingMillis() {
        return this.loadingMillis;
    }

    public int get3DModelEffectMillis() {
        return this.modelEffectMillis;
    }

    public int get3DModelSkipMillis() {
        return this.modelSkipMillis;
    }

    public int getPredownloadTtl() {
        return this.predownloadTtl;
    }

    public int getDeviceQueueSize() {
        return this.deviceQueueSize;
    }

    public int getAppQueueSize() {
        return this.appQueueSize;
    }

    public int getRetryThreshold() {
        return this.retryThreshold;
    }

    /**
     * Returns the field's own array, not a copy, so writes into it change this config.
     */
    public ADType[] getDirectAccessAdTypes() {
        return this.directAccessAdTypes;
    }
}
