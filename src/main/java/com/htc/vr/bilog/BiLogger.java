package com.htc.vr.bilog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import org.bouncycastle.jcajce.provider.digest.SHA3;

/**
 * Builds HTC.VR BI (business intelligence) event logs and hands them to {@link BiLogUploadService} for upload.
 */

public final class BiLogger {
    /** Integer value of the current BiLogger class version. */
    public static final int VERSION = 23;

    /** Maximum number of characters of an error log message; longer messages are truncated. */
    public static final int BILOGGER_ERROR_LOG_MAX_LENGTH = 60000;

    /**
     * Error logs are sent under this fixed app id, and the calling app's own id goes into the
     * error_appid field.
     */
    private static final String ERROR_LOG_APP_ID = "error_log";
    private static final String ERROR_LOG_KEY_APPID = "error_appid";
    private static final String ERROR_LOG_KEY_TYPE = "error_type";
    private static final String ERROR_LOG_KEY_MESSAGE = "error_message";

    public enum EHash {
        NONE, SHA3_224
    }

    static final String DEFAULT_ENVIRONMENT = "default";

    private static final String DEFAULT_CATEGORY = "DefaultCategory";
    private static final String TAG = "[VrBi 23][Logger]";

    private static final String KEY_VERSION = "version";
    private static final String KEY_APPID = "app_id";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String KEY_TIMEOFFSET = "tz";
    private static final String KEY_SERIAL_NUM = "serial_num";
    private static final String KEY_ANDROID_VERSION = "sdk_int";
    private static final String KEY_MODEL = "model";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_TIMESTAMP = "tms";
    private static final String KEY_APPVERSION = "app_version";

    static final String DEBUG_TAG = "VrBi";

    private String mAppId;
    private String mCategory;

    /**
     * A negative value means the timestamp is taken from the clock at send time; setTimestamp
     * stores milliseconds here.
     */
    private long mTimestamp = -1; // -1 stands for current time at send()
    private JsonObjEx mLogContent = new JsonObjEx();

    private static String defaultAppId;
    private static int logVersion;

    static String environment = DEFAULT_ENVIRONMENT;

    private static Context applicationContext = null;

    private static EHash mHash = EHash.SHA3_224;

    /**
     * The hashed serial number is computed once per process and reused, since the serial and the
     * hash method never change at runtime.
     */
    private static String hashed_sn = null;

    /**
     * Every logger starts with the package name captured by init(); it is null if init() has not
     * run yet.
     */
    private BiLogger(final String category) {
        mCategory = category;
        mAppId = defaultAppId;
    }


    /**<p> Returns a new BiLogger using the default category. </p>
     *
     * You can freely combine the methods such as {@link BiLogger#setCategory}, {@link BiLogger#setAppId}, and {@link BiLogger#addData} to
     * build the log and {@link BiLogger#send send} it on one line.  See example below.
     *
     * <pre>{@code
     * BiLogger.obtain()
     *         .setCategory("HtcVr")
     *         .setAppId("com.htc.igvr")
     *         .addData("EventObject", myDataObject)
     *         .send();
     * }</pre>
     *
     *     - The BiLogger object cannot be recycled manually.
     */
    public static BiLogger obtain() {
        return log(DEFAULT_CATEGORY);
    }


    /**<p> You can freely combine the methods such as {@link BiLogger#setCategory}, {@link BiLogger#setAppId}, and {@link BiLogger#addData} to
     * build the log and {@link BiLogger#send send} it on one line.  See example below.</p>
     *
     * <pre>{@code
     * BiLogger.log("HtcVr").addData("EventObject", myDataObject).send();
     * }</pre>
     *
     * <li><p> The BiLogger object cannot be recycled manually. </p></li>
     */
    public static BiLogger log(final String category) {
        return new BiLogger(category);
    }


    /**
     * <p> Puts an integer data field into the log. You may add additional data fields by calling this
     * method repeatedly.</p>
     *
     * @param key The key of the field as a string.
     * @param value An integer to set the value of a key.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put.
     */
    public BiLogger addData(final String key, final int value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * <p> Puts a long data field into the log. You may add additional data fields by calling this
     * method repeatedly.</p>
     *
     * @param key The key of the field as a string.
     * @param value A long object to set the value of a key.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put.
     */
    public BiLogger addData(final String key, final long value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * <p> Puts a boolean data field into the log. You may add additional data fields by calling this
     * method repeatedly.</p>
     *
     * @param key The key of the field as a string.
     * @param value A boolean object to set the value of a key.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put.
     */
    public BiLogger addData(final String key, final boolean value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * <p> Puts a double data field into the log. You may add additional data fields by calling this
     * method repeatedly.</p>
     *
     * @param key The key of the field as a string.
     * @param value A double primitive object to set the value of a key.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put, e.g. for NaN or infinite values.
     */
    public BiLogger addData(final String key, final double value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * <p> Puts a char sequence data field into the log. You may add additional data fields by calling
     * this method repeatedly.</p>
     *
     * @param key The key of the field as a string.
     * @param value A Charsequence object to set the value of a key.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put.
     */
    public BiLogger addData(final String key, final CharSequence value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * <p> Puts an object into the log. You may add additional data fields by calling
     * this method repeatedly.</p>
     *
     * You can add an {@link JsonObjEx} object to create a nested field hierarchy, as shown in the example below.
     * <pre>{@code
     * BiLogger.log("category name").addData("data key", jsonObject).send();
     * }</pre>
     *
     * @param key The key of the field as a string.
     * @param value The value of the field.
     * @return this BiLogger
     * @throws DataConflictException if the field cannot be put.
     */
    @Deprecated
    public BiLogger addData(final String key, final Object value) throws DataConflictException {
            return addDataInner(key, value);
    }

    /**
     * A JSONException from put, such as a NaN or infinite double, is rethrown unchecked so the
     * fluent chain keeps its shape.
     */
    private BiLogger addDataInner(final String key, final Object value) throws DataConflictException {
        try {
            mLogContent.put(key, value);
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at addData(\"" + key + "\")", e);
            throw new DataConflictException(e);
        }

        return this;
    }


    /**
     * The returned element belongs to this log, so filling it later still changes what send()
     * uploads.
     */
    public JsonObjEx addArrayElement(final String key) throws DataConflictException {
        return mLogContent.addArrayElement(key);
    }


    /**<p> Adds the mandatory fields to the assembled data and hands it to the upload service. </p>
     *
     * <pre> {@code
     * BiLogger.log("exampleInfo 1")
     *         .addData("exampleInfo 2", "exampleVal")
     *         .send();
     * }</pre>
     */
    public void send() {
        _send(false);    // false means normal event
    }

    public static void sendErrorLog(final int errorType, final String message) {
        if (isInit()) {
            String _message = message;
            // Truncation keeps the first 60000 characters; for example, a 75000 character message
            // is cut to 60000. A null message throws here.
            if(_message.length() > BILOGGER_ERROR_LOG_MAX_LENGTH)
            {
                _message = _message.substring(0, BILOGGER_ERROR_LOG_MAX_LENGTH);
            }

            // The true flag makes _send write the error app id instead of mAppId.
            BiLogger.log(DEFAULT_CATEGORY)
                    .addData(ERROR_LOG_KEY_APPID, defaultAppId)
                    .addData(ERROR_LOG_KEY_TYPE, errorType)
                    .addData(ERROR_LOG_KEY_MESSAGE, _message)
                    ._send(true);  // true means error log
        }
        else {
            DebugLog.e(TAG, "Cannot send error log before calling init().");
        }
    }

    /**
     * The mandatory fields are written after the caller's data, so a caller field with the same
     * key is overwritten.
     */
    private void _send(boolean isErrorLog) {

        DebugLog.d(TAG, "BiLogger.send");

        if (!isInit()) {
            DebugLog.e(TAG, "Cannot send log before calling init().");

            return;
        }

        try {
            mLogContent.put(KEY_CATEGORY, mCategory);
            mLogContent.put(KEY_VERSION, logVersion);
            // if no timestamp was specified, use the current timestamp in ms.
            long tmsTimestamp = mTimestamp >= 0 ? mTimestamp: System.currentTimeMillis();
            mLogContent.put(KEY_TIMESTAMP, tmsTimestamp);
            // The raw offset leaves out daylight saving, so it is the standard offset of the zone
            // in milliseconds.
            mLogContent.put(KEY_TIMEOFFSET, TimeZone.getDefault().getRawOffset());
            if (isErrorLog) {
                mLogContent.put(KEY_APPID, ERROR_LOG_APP_ID);
            } else {
                mLogContent.put(KEY_APPID, mAppId);
            }
            mLogContent.put(KEY_ENVIRONMENT, environment);
            // The serial is hashed before upload, and the raw value is never put in the log.
            mLogContent.put(KEY_SERIAL_NUM, hash_sn(Build.SERIAL));
            mLogContent.put(KEY_MANUFACTURER, Build.MANUFACTURER);
            mLogContent.put(KEY_LOCALE, applicationContext.getResources().getConfiguration().locale.toString());
            mLogContent.put(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);
            mLogContent.put(KEY_MODEL, Build.MODEL);
            mLogContent.put(KEY_DEVICE, Build.DEVICE);
            mLogContent.put(KEY_ANDROID_ID, Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            mLogContent.put(KEY_APPVERSION, applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName);

        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at send():", e);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "NameNotFoundException at send():", e);
        }

        DebugLog.d(TAG, "BI log prepared successfully");

        Intent sendIntent = new Intent(applicationContext, BiLogUploadService.class);
        sendIntent.setAction("com.htc.vr.bilog.ACTION_ADD_LOG");
        sendIntent.putExtra("log_content", mLogContent.toString());
        sendIntent.putExtra("log_environment", environment);
        try {
            // startService can throw, for example when the app is in the background on newer
            // Android versions; the error is logged and the log is dropped.
            applicationContext.startService(sendIntent);
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService", e);
        }
    }

    /**
     * <p> Asks the upload service to flush the saved logs. You may call
     * {@link #flush_all} method in order to send all logs including twitter events.
     */
    public static void flush() {

        DebugLog.d(TAG, "BiLogger.flush");

        if (!isInit()) {
            DebugLog.e(TAG, "Cannot flush before calling init().");

            return;
        }

        Intent flushIntent = new Intent(applicationContext, BiLogUploadService.class);
        flushIntent.setAction("com.htc.vr.bilog.ACTION_FORCE_FLUSH");
        // As in send(), a startService failure is logged and the flush is dropped.
        try {
            applicationContext.startService(flushIntent);
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService", e);
        }
    }

    /**
     * <p> Asks the upload service to send all saved logs; the launcher and test app also send twitter events.
     */
    public static void flush_all() {

        DebugLog.d(TAG, "BiLogger.flush_all");

        if (!isInit()) {
            DebugLog.e(TAG, "Cannot flush_all before calling init().");

            return;
        }

        Intent sendIntent = new Intent(applicationContext, BiLogUploadService.class);
        sendIntent.setAction("com.htc.vr.bilog.ACTION_SEND_LOG");
        sendIntent.putExtra("is_flushall", true);
        try {
            applicationContext.startService(sendIntent);

            // Only these apps also trigger sending of twitter events.
            if("com.htc.launcher".equals(defaultAppId) || "com.htc.testapp".equals(defaultAppId)){
                Intent sendTwitterEventIntent = new Intent(applicationContext, BiLogUploadService.class);
                sendTwitterEventIntent.setAction("com.htc.vr.bilog.ACTION_SEND_TWITTER_EVENT");
                applicationContext.startService(sendTwitterEventIntent);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService", e);
        }
    }

    /**
     * <p> Adds a single twitter event to the upload service after checking its required fields.
     * <br> The "timestamp" field must be a 13-digit numeric string.</p>
     *<pre>{@code
     * if(BiLogger.addTwitterEvent(twitterLog)) {
     *     BiLogger.flush_all();
     * }
     * }</pre>
     * @param jsonObject The twitter event.
     * @return true if the event was valid and handed to the upload service.
     */
    public static boolean addTwitterEvent(JSONObject jsonObject)
    {

        DebugLog.d(TAG, "BiLogger.addTwitterEvent");
        JsonObjEx jobj = null;
        boolean dataValid = true;

        // Wrapping a plain JSONObject copies its top-level keys into a JsonObjEx; nested values
        // are not converted.
        if (jsonObject != null) {
            if (jsonObject instanceof JsonObjEx) {
                jobj = (JsonObjEx) jsonObject;
            } else {
                try {
                    jobj = new JsonObjEx(jsonObject);
                } catch (JSONException e) {
                    jobj = null;
                }
            }
        }

        // This init check runs only after the copy, so a null or uninitialized call returns false
        // either way.
        if (!isInit() || jobj == null) {
            return false;
        }

        // syntax check
        String [] requirefields = new String[]{"id", "entity_id", "entity_type", "event_type", "application_type", "timestamp"};
        // Every missing field is logged before returning, instead of stopping at the first one.
        for( String field : requirefields){
            if(!jobj.has(field)) {
                DebugLog.d(TAG, "Twitter event syntax error: missing field \"" + field + "\"");
                dataValid = false;
            }
        }
        if(jobj.has("timestamp")) {
            try {
                String timestamp = jobj.getString("timestamp");
                // 13 digits fits a millisecond epoch time; for example, 1500000000000.
                if(timestamp.length()!=13 || !TextUtils.isDigitsOnly(timestamp)) {
                    DebugLog.d(TAG, "Twitter event syntax error: timestamp should be numeric and its length should be 13.");
                    dataValid = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dataValid = false;
            }
        }
        if(!dataValid) {
            return false;
        }

        Intent addIntent = new Intent(applicationContext, BiLogUploadService.class);
        addIntent.setAction("com.htc.vr.bilog.ACTION_ADD_TWITTER_EVENT");
        addIntent.putExtra("log_content", jobj.toString());
        try {
            applicationContext.startService(addIntent);
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService", e);
            return false;
        }
        return true;
    }


    /**
     * Imports a user-defined log as a JSON string and hands it to the upload service.
     * <p> The mandatory fields are added and the serial number is hashed.
     * <br> A timestamp in seconds is converted to milliseconds; a missing timezone offset is added.
     * @param logContent raw JSON string
     * @return zero for success; otherwise one of the following error codes:
     * DOMAIN_FORMAT(1),
     * CATEGORY_NOT_EXIST(2),
     * TIMESTAMP_NON_DIGIT(3),
     * TIMEZONE_ERROR(4)
     */
    public static int importAndSend(String logContent)
    {
        JsonObjEx jsonLog = null;

        try {
                jsonLog = new JsonObjEx(new JSONObject(logContent));
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking input string:", e);
            return 1;
        }

        try {
            String category = jsonLog.getString(KEY_CATEGORY);
            if (!(category.length() > 0)) {
                return 2;
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking category", e);
            return 2;
        }

        // check timestamp
        try {
            long timestamp = jsonLog.getLong(KEY_TIMESTAMP);
            String stimestamp = jsonLog.getString(KEY_TIMESTAMP);
            // Ten digits are treated as seconds and 13 digits as milliseconds; any other length,
            // or a negative value, returns error 3.
            if (timestamp < 0 || stimestamp.length() != 10) {
                if (timestamp < 0 || stimestamp.length() != 13) {
                    return 3;
                }
            } else {
                // convert seconds to milliseconds
                jsonLog.put(KEY_TIMESTAMP, timestamp * 1000);
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking timestamp", e);
            return 3;
        }

        // MIN_VALUE serves as the "missing" marker, because optInt returns it both when the key is
        // absent and when it is not numeric.
        if(jsonLog.optInt(KEY_TIMEOFFSET, Integer.MIN_VALUE) == Integer.MIN_VALUE)
        {
            try {
                jsonLog.put(KEY_TIMEOFFSET, TimeZone.getDefault().getRawOffset());
            } catch (JSONException e) {
                DebugLog.e(TAG, "JSON exception at importAndSend() checking timezone", e);
                return 4;
            }
        }

        try {
            jsonLog.put(KEY_VERSION, logVersion);
            // The imported log is always tagged with this app's package name, and an app_id in the
            // input is overwritten.
            jsonLog.put(KEY_APPID, defaultAppId);
            jsonLog.put(KEY_ENVIRONMENT, environment);
            jsonLog.put(KEY_SERIAL_NUM, hash_sn(Build.SERIAL));
            jsonLog.put(KEY_MANUFACTURER, Build.MANUFACTURER);
            jsonLog.put(KEY_LOCALE, applicationContext.getResources().getConfiguration().locale.toString());
            jsonLog.put(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);
            jsonLog.put(KEY_MODEL, Build.MODEL);
            jsonLog.put(KEY_DEVICE, Build.DEVICE);
            jsonLog.put(KEY_ANDROID_ID, Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonLog.put(KEY_APPVERSION, applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName);

        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() adding mandatory fields:", e);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "NameNotFoundException at importAndSend() adding app versioin:", e);
        }

        DebugLog.d(TAG, "BI log import successfully");

        Intent sendIntent = new Intent(applicationContext, BiLogUploadService.class);
        sendIntent.setAction("com.htc.vr.bilog.ACTION_ADD_LOG");
        sendIntent.putExtra("log_content", jsonLog.toString());
        sendIntent.putExtra("log_environment", environment);
        try {
            applicationContext.startService(sendIntent);
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService from importAndSend()", e);
        }
        return 0;
    }


    /**
     * Finalization only drops the content reference; nothing else is freed.
     */
    @Override
    protected void finalize() throws Throwable {

        release();

        super.finalize();
    }

    /**
     * Release the internal data storage
     */
    public void release() {
        // After release, any later addData or send throws a NullPointerException.
        mLogContent = null;
    }

    public void recycle() {
        // cannot recycle this object manually in current implementation.
    }

    public static void log(BiLogger info) {
        info.send();
    }

    public BiLogger setAppId(final String value) {
        mAppId = value;
        return this;
    }

    public BiLogger setCategory(final String value) {
        mCategory = value;
        return this;
    }

    /**
     * set client-side timestamp
     * @param value second since 1970-01-01 00:00:00 GMT
     * @return the BiLogger instance
     */
    public BiLogger setTimestamp(final long value) {
        // The value is in seconds and is stored as milliseconds. A negative input makes send() use
        // the current time.
        mTimestamp = value * 1000;
        return this;
    }

    /**
     * Only the context marks init; defaultAppId and logVersion are set together with it in init().
     */
    private static boolean isInit() {
        return applicationContext != null;
    }

    /**
     * Initializes BiLogger with a default user agreement of true.
     * @param context Pass in your Android Context, typically the application Context.
     * @param version The version number written into each log.
     */
    @Deprecated
    public static void init(Context context, int version) {
        init(context, version, true);
    }

    /**
     * Initializes BiLogger for sending events.
     * <p><li> Call this during your app's initialization. You only need to call this method once.
     * <li> You must initialize BiLogger before sending logs.</p>
     * @param context Pass in your Android Context, typically the application Context.
     * @param version The version number written into each log.
     * @param defaultUserAgreement Default user agreement stored in the shared preferences.
     */
    public static void init(Context context, int version, boolean defaultUserAgreement) {
        DebugLog.d(TAG, "BiLogger.init");
        if (context != null) {
            // The application context is kept in a static field, so an Activity is never held
            // here.
            applicationContext = context.getApplicationContext();
            logVersion = version;
            defaultAppId = applicationContext.getPackageName();

            SharedPreferences pref = context.getSharedPreferences("com.htc.vr.bilog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("default_user_agreement", defaultUserAgreement);
            editor.apply();

        } else {
            DebugLog.e(TAG, "Cannot init BiLogger with null context.");
        }
        // This runs even when the context is null.
        BiLogUploadService.getUserAgreementFlag(context);
    }

    public static void setTwitterAuthInfo(String key, String secret) {
        if(isInit()){
            String info = key+":"+secret;
            // The key and secret are joined with a colon and Base64 encoded on one line without
            // wrapping.
            String tid = Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
            SharedPreferences pref = applicationContext.getSharedPreferences("com.htc.vr.bilog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("tid", tid);
            editor.apply();
        }
    }

    /**
     * <p> Sets the environment string that is sent with each log.</p>
     * @param env The environment name; null or empty strings are rejected.
     */
    public static void setEnvironment(String env) {

        DebugLog.d(TAG, "BiLogger.setEnvironment("+ env + ")");
        if (env != null && env.length() > 0 ) {
            environment = env;
        }
        else {
            DebugLog.e(TAG, "Environment string cannot be null or zero length.");
        }
    }
    /**
     * This method no longer changes the hashing method; it only returns the current one.
     *
     * <p>Serial numbers are ALWAYS hashed.
     */
    @Deprecated
    public static EHash setHashingMethod(EHash method) {
        // The argument is ignored, so the hash method always stays SHA3_224.
        return mHash;
    }

    private static String hash_sn(String val) {
        String returnObj;
        // This branch is kept but cannot run, because mHash is always SHA3_224.
        if (EHash.NONE.equals(mHash)) {
            returnObj = val;
        } else {
            if (!EHash.NONE.equals(mHash)) {
                if (hashed_sn == null) {
                    hashed_sn = hash(mHash, val);
                }
            }
            returnObj = hashed_sn;
        }
        return returnObj;
    }

    @VisibleForTesting
    private static String hash(EHash method, String val) {
        String returnObj;
        switch (method) {
            case SHA3_224: {
                byte[] hash = null;
                if (val != null) {
                    try {
                        SHA3.DigestSHA3 md = new SHA3.Digest224();
                        md.update(val.getBytes("UTF-8"));
                        hash = md.digest();

                    } catch (Exception ex) {
                        // If hashing fails or val is null, the result is an empty string, and
                        // hash_sn caches it.
                        DebugLog.e(TAG, "Hashing failed: " + val, ex);
                    }
                }
                if (hash != null) {
                    StringBuilder hashed = new StringBuilder();
                    for (byte b : hash) {
                        // Two uppercase hex digits per byte give a 56-character string for the
                        // 28-byte SHA3-224 digest.
                        hashed.append(String.format("%02X", (b & 0xFF)));
                    }
                    returnObj = hashed.toString();
                } else {
                    returnObj = "";
                }
                break;
            }
            default: {
                if (val != null) returnObj = val; else returnObj = "";
                break;
            }
        }

        // This debug line prints the raw input next to its hash.
        DebugLog.d(TAG, new StringBuilder(method.name()).append(":")
            .append(val != null ? "\"" + val + "\"" : "null")
            .append(" >> \"")
            .append(returnObj)
            .append("\"").toString());
        return returnObj;
    }
}
