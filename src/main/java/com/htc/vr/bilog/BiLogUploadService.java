/*
 * Queues analytics log rows and Twitter partner events in a local database and uploads them in
 * batches from a background worker thread. Callers send intents. An add action inserts a row and,
 * if the device is charging with enough battery, starts a repeating alarm whose pending intent
 * later delivers the matching send action. A log send fetches a server config, packs rows per
 * environment into plain or gzip byte packages, posts them, and deletes the rows the server
 * accepted. The config, the limits and the alarm flags live in static fields shared by every
 * intent handled in the process, and no action runs unless getUserAgreementFlag allows it.
 */
package com.htc.vr.bilog;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it handles queued intents one at a time on a single worker thread, so two
 * onHandleIntent calls never overlap and the static state is only touched from that thread inside
 * this class.
 */
public final class BiLogUploadService extends IntentService {

    /**
     * Each add action has a send counterpart. setAlarm and setTwitterAlarm schedule the send
     * actions, while the add and force-flush actions come from outside this class.
     */
    static final String ACTION_ADD_LOG = "com.htc.vr.bilog.ACTION_ADD_LOG",
            ACTION_SEND_LOG = "com.htc.vr.bilog.ACTION_SEND_LOG",
            ACTION_FORCE_FLUSH = "com.htc.vr.bilog.ACTION_FORCE_FLUSH",
            ACTION_ADD_TWITTER_EVENT = "com.htc.vr.bilog.ACTION_ADD_TWITTER_EVENT",
            ACTION_SEND_TWITTER_EVENT = "com.htc.vr.bilog.ACTION_SEND_TWITTER_EVENT";

    /**
     * TWITTER_AUTH_INFO is not read as an intent extra here. It is the shared-preference key that
     * holds the Basic credential for the token request.
     */
    static final String EXTRA_LOG_CONTENT = "log_content",
            EXTRA_LOG_ENVIRONMENT = "log_environment",
            EXTRA_IS_FLUSH_ALL = "is_flushall",
            TWITTER_AUTH_INFO = "tid";

    /**
     * SHOW_USER_AGREE_DIALOG is used both as a preference file name and as the key inside that
     * file, while the other keys live in the SHAREDPREF_NAME file.
     */
    static final String SHAREDPREF_NAME = "com.htc.vr.bilog",
            CONFIG_DISABLE_ALARM = "disable_alarm",
            SHOW_USER_AGREE_DIALOG = "show_user_agree_dialog",
            DEFAULT_USER_AGREEMENT = "default_user_agreement";

    /**
     * These names are keys of the server config JSON. CONFIG_ORIGINAL_STRING, CONFIG_EXPIRE_TIME
     * and CONFIG_EXPIRE_EPOCH are also the preference keys that cache that JSON across process
     * restarts.
     */
    private static final String TAG = "[VrBi 23][Serv]",
            CONFIG_ORIGINAL_STRING = "server_response_string",
            CONFIG_EXPIRE_TIME = "expire_time",
            CONFIG_EXPIRE_EPOCH = "expire_epoch",
            CONFIG_PACKAGE_SIZE = "package_size",
            CONFIG_PACKAGE_LINE = "package_line",
            CONFIG_COMPRESS = "compress",
            CONFIG_URL = "url",
            CONFIG_DEV_APPID = "dev_app_id",
            CONFIG_WIFI_ONLY = "wifi_only",
            CONFIG_SCREEN_OFF_ONLY = "screen_off_only",
            CONFIG_VERSION = "version";
    /**
     * In milliseconds: 1800000 is a 30-minute repeat interval and 900000 puts the first trigger 15
     * minutes after scheduling.
     */
    private static final long ALARM_INTERVAL = 1800000L,
            ALARM_TRIGGER_AT = 900000L;
    /**
     * The first log alarm is shifted by a random amount in the half-open range of plus or minus
     * 300000 ms (5 minutes).
     */
    private static final int ALARM_TRIGGER_RANGE = 300000;
    /**
     * Compared with level divided by scale, so a level of 30 out of 100 gives 0.3, which is not
     * greater than 0.3 and fails the check.
     */
    private static final float MIN_BATTERY_LEVEL = 0.3f;
    /**
     * The init URL is built from the production base, API_INIT, the current row count and a slash.
     * Log URLs end in SUFFIX_SEND for normal sends and SUFFIX_FLUSH for the force flush.
     */
    private static final String PRODUCTION_URL = "https://analytics.example",
            DEV_URL = "https://analytics-stage.example",
            API_INIT = "/api/vrbi/v1/init/",
            API_LOG = "/api/vrbi/v1/log/",
            SUFFIX_SEND = "s/",
            SUFFIX_FLUSH = "f/";
    /**
     * The response codes checked after a log post and after each Twitter event post. A 400 from
     * Twitter switches to one-by-one resending.
     */
    static final int HTTP_OK = 200;
    static final int HTTP_BAD_REQUEST = 400;


    private BiLogDBHandler dbHandler;
    /**
     * These record only the last setAlarm or setTwitterAlarm call made in this process. A fresh
     * process starts with false, so the next qualifying add action schedules again, replacing any
     * alarm built on the same pending intent.
     */
    private static boolean isAlarmOn = false, isTwitterAlarmOn = false;

    // config
    private static long configExpireTime = 0L;
    /**
     * These defaults apply until getConfig succeeds, and each successful parse overwrites
     * isCompress. isDev is only ever set to true in this class.
     */
    private static boolean isCompress = true, isDev = false;
    private static boolean wifiOnly = true, screenOffOnly = true;
    /**
     * A JSON object from the config's "url" key that maps an environment name to a log upload
     * base. It stays null until a config has been parsed.
     */
    private static JSONObject environmentMapping = null;
    /**
     * Limits of one upload package: 20 * 1024 = 20480 characters and 20 rows. The config may
     * override them, and a missing key keeps the current value.
     */
    private static int packageSize = 20 * 1024,
            packageLine = 20;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public BiLogUploadService() {
        super(BiLogUploadService.class.getSimpleName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.d(TAG, "onBind()");
        return super.onBind(intent);
    }

    /**
     * The database handler is created before the superclass starts the worker, so every later
     * onHandleIntent call can use dbHandler.
     */
    @Override
    public void onCreate() {
        DebugLog.d(TAG, "onCreate()");
        dbHandler = new BiLogDBHandler(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.d(TAG, "onStart()");
        super.onStart(intent, startId);
    }

    /**
     * Only logs the action, then returns whatever restart mode IntentService chooses.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.d(TAG, "onStartCommand(" + (null != intent ? intent.getAction() : "null") + ")");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean redelivery) {
        DebugLog.d(TAG, "setIntentRedelivery(" + redelivery + ")");
        super.setIntentRedelivery(redelivery);
    }

    /**
     * Runs on the worker thread. It dispatches on the action string, and each branch ends on its
     * own, so an action with missing extras matches no branch and is dropped.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String szAction = null != intent ? intent.getAction() : null;
        // A null intent or an intent without an action does nothing.
        if (null == szAction) {
            DebugLog.d(TAG, "onHandleIntent(null)");
            return;
        } else if (!getUserAgreementFlag(this)) {
            DebugLog.d(TAG, "onHandleIntent(\"" + szAction + "\") without user argument");
            return;
        } else {
            DebugLog.d(TAG, "onHandleIntent(\"" + szAction + "\")");
        }

        // Both extras must be present. Otherwise the action matches none of the later branches and
        // nothing is stored.
        if (ACTION_ADD_LOG.equals(szAction) && intent.hasExtra(EXTRA_LOG_CONTENT) && intent.hasExtra(EXTRA_LOG_ENVIRONMENT)) {
            DebugLog.d(TAG, "add log");
            // save log into db
            final String szContent = intent.getStringExtra(EXTRA_LOG_CONTENT);
            DebugLog.d(TAG, "got log: " + szContent);
            // Content of packageSize characters or more is discarded, so any stored row plus its
            // "\n" fits a package on its own. With 20480, a 20479-character log is kept and a
            // 20480-character one is dropped.
            if (szContent.length() >= packageSize) {
                DebugLog.e(TAG, "Append log with too much characters: " + szContent.length() + " >= " + packageSize);
                return;
            }

            final ContentValues cv = new ContentValues();
            // The wall-clock timestamp is what packLogContent sorts on, ascending for sends and
            // descending for the force flush.
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("environment", intent.getStringExtra(EXTRA_LOG_ENVIRONMENT));
            cv.put("content", szContent);
            // A failed insert is only logged. The alarm step below still runs.
            try {
                dbHandler.insertInto("bi_logs", cv);
            } catch (SQLException se) {
                DebugLog.e(TAG, "Open log db failed", se);
            }

            // trigger alarm
            if (!isAlarmOn && isBatteryStatusOkToSend(true)) {
                // The alarm starts only while charging and above 30% battery. Otherwise the row
                // waits until a later add or a running alarm triggers a send.
                setAlarm(this, true);
            }
        } else if (ACTION_FORCE_FLUSH.equals(szAction)) {
            DebugLog.d(TAG, "force flush");
            // do flush environment
            if (getConfig(BiLogger.environment)) {
                try {
                    final ArrayList<Long> arrLogs = new ArrayList<>();
                    // packLogContent fills arrLogs with the row IDs it packed, which
                    // postLogPackage then deletes on success.
                    byte[] arrBytes = packLogContent(BiLogger.environment, "DESC", arrLogs);
                    if (null != arrBytes) {
                        postLogPackage(BiLogger.environment, arrBytes, arrLogs, SUFFIX_FLUSH);
                    }
                } catch (IOException ie) {
                    DebugLog.e(TAG, "IOException on flush ", ie);
                } catch (JSONException je) {
                    DebugLog.e(TAG, "JSONException on flush ", je);
                }
            }
        } else if (ACTION_SEND_LOG.equals(szAction)) {
            // A flush-all send skips the charging check here and passes true to canSendLog, so
            // only network availability gates it.
            final boolean isFlushAll = intent.hasExtra(EXTRA_IS_FLUSH_ALL) ? intent.getBooleanExtra(EXTRA_IS_FLUSH_ALL, false) : false;
            if (isFlushAll) DebugLog.d(TAG, "flush all");
            else {
                DebugLog.d(TAG, "send log");
                // Normal sends need the device to be charging, with no level check at this point.
                // If it is not charging, the repeating alarm is cancelled and the next add action
                // has to restart it.
                if (!isBatteryStatusOkToSend(false)) {
                    DebugLog.d(TAG, "we're not charging now, don't send and cancel alarm");
                    setAlarm(this, false);
                    return;
                }
            }

            // Get all environment
            final ArrayList<String> arrEnvironment = new ArrayList<>();
            // Adds the environment value of every visited row to the list, and the list then
            // drives one send loop per entry.
            final BiLogDBHandler.IQueryHelper<ArrayList<String>> qhBatchLogs = new BiLogDBHandler.AbstractQueryHelper<ArrayList<String>>() {
                @Override
                public boolean onVisitRow(Cursor row, ArrayList<String> out) {
                    final String szEnvironment = row.getString(row.getColumnIndex("environment"));
                    out.add(szEnvironment);
                    return true;
                }
            };
            try {
                // A failed query leaves the list empty, which the next step handles like a
                // database with no logs.
                dbHandler.inquireBy(true, "bi_logs", new String[]{"environment"}, null, null, null, qhBatchLogs, arrEnvironment);
            } catch (SQLException se) {
                DebugLog.e(TAG, "Query from table \"bi_logs\" failed", se);
            }

            // send all environment package
            if (arrEnvironment.isEmpty() || !getConfig(arrEnvironment)) {
                if (isFlushAll) DebugLog.d(TAG, "All log has been flushed successfully");
                else {
                    DebugLog.d(TAG, "All log has been sent successfully; cancelling alarm");
                    setAlarm(this, false);
                }
                return;
            }
            // For each environment, packages of the oldest rows are posted until packLogContent
            // returns null (no rows left), a send condition fails, or the server rejects a
            // package.
            for (String szEnvironment : arrEnvironment) {
                boolean isFine = true;
                try {
                    // The assignment inside the condition records a failed canSendLog check in
                    // isFine, so that environment's failure also ends the outer loop below.
                    while (isFine && (isFine = canSendLog(isFlushAll))) {
                        final ArrayList<Long> arrLogs = new ArrayList<>();
                        byte[] arrBytes = packLogContent(szEnvironment, "ASC", arrLogs);
                        if (null == arrBytes) break;
                        isFine = postLogPackage(szEnvironment, arrBytes, arrLogs, SUFFIX_SEND);
                    }
                } catch (IOException ie) {
                    DebugLog.e(TAG, "IOException on send ", ie);
                    isFine = false;
                } catch (JSONException je) {
                    DebugLog.e(TAG, "JSONException on send ", je);
                    isFine = false;
                }
                // stop at the first environment that could not be sent completely
                if (!isFine) return;
            }
            // Reached only after every environment's loop ended with isFine still true, meaning
            // its rows ran out.
            if (isFlushAll) DebugLog.d(TAG, "All log has been flushed successfully");
            else {
                DebugLog.d(TAG, "All log has been sent successfully; cancelling alarm");
                setAlarm(this, false);
            }
        } else if (ACTION_ADD_TWITTER_EVENT.equals(szAction) && intent.hasExtra(EXTRA_LOG_CONTENT)) {
            DebugLog.d(TAG, "add twitter event");
            // save log into db
            final ContentValues cv = new ContentValues();
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("content", intent.getStringExtra(EXTRA_LOG_CONTENT));
            try {
                dbHandler.insertInto("twitter_event", cv);
            } catch (SQLException se) {
                DebugLog.e(TAG, "add log to twitter table failed", se);
            }

            // trigger alarm
            if (!isTwitterAlarmOn && isBatteryStatusOkToSend(true)) {
                // Uses its own alarm and pending intent, so log and Twitter schedules run and
                // cancel independently.
                setTwitterAlarm(this, true);
            }
        } else if (ACTION_SEND_TWITTER_EVENT.equals(szAction)) {
            DebugLog.d(TAG, "send twitter event");
            // canSendLog(false) requires the screen off when configured, a usable network,
            // charging and more than 30% battery. The alarm is cancelled only when the battery
            // check is what fails, and stays scheduled when the screen or network blocks sending.
            if (!canSendLog(false)) {
                DebugLog.d(TAG, "cannot send twitter event right now");
                if (!isBatteryStatusOkToSend(false)) {
                    DebugLog.d(TAG, "we're not charging now, don't send and cancel alarm");
                    setTwitterAlarm(this, false);
                }
            }
            else {
                // query the database for twitter event
                final BiLogDBHandler.IQueryHelper<DataSet_ACTION_SEND_TWITTER_EVENT> qhSendTwitter = new BiLogDBHandler.IQueryHelper<DataSet_ACTION_SEND_TWITTER_EVENT>() {
                    // Requests the bearer token only while out.m_szToken is null. The same data
                    // set is reused across the outer while loop, so later batches reuse the token
                    // from the first one.
                    @Override
                    public boolean beforeVisitRows(Cursor row, DataSet_ACTION_SEND_TWITTER_EVENT out) {
                        boolean cont = false;

                        // With no stored auth value, false is returned before any row is visited,
                        // so nothing is posted or deleted, and the failure flag ends the send loop.
                        if( out == null || out.m_szAuth == null || out.m_szAuth.length() <= 0 ){
                            DebugLog.d(TAG, "Twitter API key/secret is not set, unable to send event.");
                            if( out != null ) out.m_bFailed = true;
                        }
                        else if (row != null && row.getCount() > 0) {
                            cont = true;
                            DebugLog.d(TAG, "Total record remain : " + row.getCount());

                            // if bearer token is null, we must get bearer token from twitter first
                            if( out.m_szToken == null ) {
                                Scanner input = null;

                                try{
                                    // A client-credentials grant is sent with Basic authorization
                                    // built from the stored value. Its fixed body length must
                                    // match the bytes written just below.
                                    String token_body = "grant_type=client_credentials";
                                    URL postUrl = new URL("https://api.twitter.com/oauth2/token");
                                    HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                                    connection.setRequestMethod("POST");
                                    connection.setDoOutput(true);
                                    connection.setFixedLengthStreamingMode(token_body.getBytes().length);
                                    connection.setRequestProperty("Authorization", "Basic " + out.m_szAuth);
                                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                    BufferedOutputStream httpRequestBodyWriter = new BufferedOutputStream(connection.getOutputStream());
                                    httpRequestBodyWriter.write(token_body.getBytes());
                                    httpRequestBodyWriter.close();

                                    // Any status other than 200 marks the data set as failed, and
                                    // returning false skips visiting the rows.
                                    if( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                                        String response = "";
                                        input = new Scanner(connection.getInputStream());
                                        while (input.hasNextLine()) {
                                            response += input.nextLine();
                                        }
                                        input.close();
                                        input = null;
                                        DebugLog.d(TAG, "response length = " + response.length() );
                                        JSONObject jobj = new JSONObject(response);
                                        // optString yields an empty string when "access_token" is
                                        // absent, so the token becomes non-null and is not
                                        // requested again for this data set.
                                        out.m_szToken = jobj.optString("access_token");
                                        DebugLog.d(TAG, "Bearer Token " + (out.m_szToken.isEmpty() ? "is empty" : "received") );
                                    }
                                    else{
                                        DebugLog.d(TAG, "Fail to get Bearer Token from Twitter, response code = " + connection.getResponseCode());
                                        out.m_bFailed = true;
                                        cont = false;
                                    }
                                }
                                catch (Exception e) {
                                    Log.e(TAG, "Exception happen when requesting bearer token.", e);
                                    out.m_bFailed = true;
                                    cont = false;
                                }finally {
                                    if( input != null ){
                                        input.close();
                                    }
                                }
                            }
                        }
                        return cont;
                    }

                    @Override
                    public boolean onVisitRow(Cursor row, DataSet_ACTION_SEND_TWITTER_EVENT out) {
                        boolean cont = false;
                        long rowid = row.getLong(row.getColumnIndex("_ID"));
                        String content = row.getString(row.getColumnIndex("content"));
                        out.m_lstEvents.put(rowid, content);
                        cont = true;
                        return cont;
                    }

                    // Joins the stored contents as-is inside an events array, so each stored
                    // content has to be a JSON value already. The same row IDs are joined for the
                    // delete.
                    @Override
                    public void afterVisitRows(SQLiteDatabase db, DataSet_ACTION_SEND_TWITTER_EVENT out) {

                        final StringBuilder sbEvent = new StringBuilder("{\"events\":[");
                        final StringBuilder sbKey = new StringBuilder();

                        boolean first_item = true;
                        DebugLog.d(TAG, "Number of event to send this time : " + out.m_lstEvents.size());
                        for (Map.Entry<Long, String> itm : out.m_lstEvents.entrySet()) {
                            if ( first_item == false ) {
                                sbEvent.append(",");
                                sbKey.append(",");
                            }
                            sbKey.append(itm.getKey());
                            sbEvent.append(itm.getValue());
                            first_item = false;
                        }

                        sbEvent.append("]}");

                        // send post request to server
                        String szPayload = sbEvent.toString();
                        String szOrg = sbKey.toString();
                        DebugLog.d(TAG, "row ids to be sent : " + szOrg);
                        DebugLog.d(TAG, "payload to be sent : " + szPayload);
                        final int responseCode = postTwitterEvent(out.m_szToken, szPayload);

                        // On a 400 response each event is posted alone. Failures there are only
                        // logged, and the rows are deleted below either way.
                        if( responseCode == HTTP_BAD_REQUEST ){
                            DebugLog.d(TAG, "Twitter reject the payload, trying to send them one by one.");
                            for (Map.Entry<Long, String> itm : out.m_lstEvents.entrySet()) {
                                final String single = "{\"events\":[" + itm.getValue() + "]}";
                                if( postTwitterEvent(out.m_szToken, single) != HTTP_OK ){
                                    DebugLog.d(TAG, "Twitter reject this event: " + itm.getKey());
                                }else{
                                    DebugLog.d(TAG, "Retry rowid " + itm.getKey() + " success");
                                }
                            }
                        }else if( responseCode != HTTP_OK ){
                            DebugLog.d(TAG, "Twitter server return error, response code = " + responseCode);
                            out.m_bFailed = true;
                        }else{
                            DebugLog.d(TAG, "Send twitter event successfully");
                        }

                        try {
                            // szOrg is a comma-separated ID list. For example, IDs 3, 7 and 9 give
                            // the clause _ID IN (3,7,9). The delete runs on the database passed to
                            // this callback after every response outcome.
                            db.delete("twitter_event", "_ID IN (" + szOrg + ")", null);
                        } catch (SQLException se) {
                            DebugLog.e(TAG, "Delete log event failed", se);
                        }
                    }
                };

                // An empty default here makes beforeVisitRows mark the data set failed, which
                // stops the loop before any post.
                final SharedPreferences pref = getSharedPreferences(SHAREDPREF_NAME, MODE_PRIVATE);
                final String szAuth = pref.getString(TWITTER_AUTH_INFO, "");
                DataSet_ACTION_SEND_TWITTER_EVENT dataSet = new DataSet_ACTION_SEND_TWITTER_EVENT(szAuth);
                // keep sending batches while the query still returns rows
                while( dbHandler.inquireBy("twitter_event", null, null, null, "timestamp ASC", qhSendTwitter, dataSet) > 0
                        && !dataSet.m_bFailed && canSendLog(false) ) {
                    // After a batch that did not fail, the Twitter alarm is cancelled, and the
                    // next add event schedules it again.
                    if( !dataSet.m_bFailed && isTwitterAlarmOn){
                        setTwitterAlarm(this, false);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the dialog flag is true and the agreement flag is false. Both
     * default to true, so with nothing stored the result is true and intents are processed.
     */
    static boolean getUserAgreementFlag(Context context) {
        final SharedPreferences pref1 = context.getSharedPreferences(SHOW_USER_AGREE_DIALOG, MODE_PRIVATE);
        final boolean isAskingUser = pref1.getBoolean(SHOW_USER_AGREE_DIALOG, true);
        final SharedPreferences pref2 = context.getSharedPreferences(SHAREDPREF_NAME, MODE_PRIVATE);
        final boolean isAgreed = pref2.getBoolean(DEFAULT_USER_AGREEMENT, true);
        return !isAskingUser || isAgreed;
    }

    // Sends a twitter event and returns the server's response code, or -1 on failure.
    private int postTwitterEvent(String bearerToken, String payload) {

        // send the payload to twitter
        int iResponseCode = -1;
        try{
            // Each call opens a new connection with the bearer token. The body is the events JSON,
            // sent with a form-urlencoded content type.
            URL postUrl = new URL("https://api.twitter.com/1.1/jot/partner_event");
            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(payload.getBytes().length);
            connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            BufferedOutputStream postData = new BufferedOutputStream(connection.getOutputStream());
            postData.write(payload.getBytes());
            postData.close();
            // Reading the response code completes the request. Only an IOException is caught, and
            // it leaves -1 as the result.
            iResponseCode = connection.getResponseCode();
        }
        catch (IOException e) {
            Log.e(TAG, "Exception happen when sending twitter event.", e);
        }

        return iResponseCode;
    }

    /**
     * Only one config is fetched for all environments. The first name other than "default" is sent
     * to the init endpoint: ["default","game"] sends "game", and ["default"] sends "default".
     */
    private boolean getConfig(ArrayList<String> environmentUsed) {
        String s = null;
        for (String str : environmentUsed) {
            if (!"default".equals(str)) {
                s = str;
                break;
            }
        }
        return getConfig(null != s ? s : "default");
    }

    /**
     * configExpireTime is in elapsedRealtime milliseconds. The first call in a process, while it
     * is still 0, tries to restore the cached response. An expired or restored config is then
     * parsed into the static fields, and a still-valid one only shrinks the stored remaining time.
     * Returns false on a failed fetch or parse, leaving the previous static values in place.
     */
    private boolean getConfig(String environment) {
        boolean isSuccess = false;
        final SharedPreferences pref = getSharedPreferences(SHAREDPREF_NAME, MODE_PRIVATE);
        String response = "";
        boolean isFromPreference = false;
        final long now = SystemClock.elapsedRealtime();

        // load from preference if possible
        if (0 == configExpireTime) {
            // The epoch is wall-clock time and survives reboots, while elapsedRealtime restarts
            // from zero. The remaining time is therefore recomputed from the epoch before being
            // mapped onto the current elapsed clock.
            long diff = pref.getLong(CONFIG_EXPIRE_EPOCH, 0L) - System.currentTimeMillis();
            if (diff > 0L) {
                long stored_expire_time = pref.getLong(CONFIG_EXPIRE_TIME, 0L);
                response = pref.getString(CONFIG_ORIGINAL_STRING, "");
                // Takes the smaller of the two remaining times. With diff 600000 and a stored
                // 3600000, the config expires at now + 600000.
                configExpireTime = (diff > stored_expire_time) ? now + stored_expire_time : now + diff;
                isFromPreference = true;
                DebugLog.d(TAG, "use config stored in shared preference, expire = " + (configExpireTime - now) + " , content = " + response);
            }
        }

        // A restored response is parsed without any network call. Otherwise the server is asked
        // only after the in-memory expiry has passed.
        if (now >= configExpireTime || isFromPreference) {
            Scanner input = null;
            try {
                if (!isFromPreference) {
                    // The number of stored log rows goes into the URL path, and the chosen
                    // environment name is the request body.
                    int iCount = dbHandler.rowCountOf("select count(*) from bi_logs", null);
                    // get config from server
                    final HttpURLConnection conn = httpsPost(PRODUCTION_URL + API_INIT + iCount + "/", environment.getBytes());
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        DebugLog.d(TAG, "fail to get config, response code = " + conn.getResponseCode());
                        // Returns without touching configExpireTime, so the next call asks the
                        // server again.
                        return false;
                    }
                    else {
                        input = new Scanner(conn.getInputStream());
                        while (input.hasNextLine()) {
                            response += input.nextLine();
                        }
                        input.close();
                        input = null;
                        DebugLog.d(TAG, "get config response from server = " + response);
                    }
                }
                // Any parse error reaches the catch below, and getConfig returns false.
                final JSONObject obj = new JSONObject(response);
                // optBoolean gives false for a missing key, so a config without "compress"
                // disables gzip. The same applies to the screen-off, wifi-only and disable-alarm
                // flags below.
                isCompress = obj.optBoolean(CONFIG_COMPRESS);
                environmentMapping = obj.optJSONObject(CONFIG_URL);

                // set config expire time
                final long expire = obj.optLong(CONFIG_EXPIRE_TIME);
                final long now2 = SystemClock.elapsedRealtime();
                if (!isFromPreference) {
                    // The server gives seconds: 3600 becomes 3600000 ms. A missing value gives 0,
                    // so the config is fetched again on the next call.
                    configExpireTime = now2 + expire * 1000;
                    final SharedPreferences.Editor store_response_editor = pref.edit();
                    store_response_editor.putString(CONFIG_ORIGINAL_STRING, response);
                    store_response_editor.putLong(CONFIG_EXPIRE_TIME, expire * 1000);
                    // Stores the wall-clock end time used by the restore step after a process
                    // restart.
                    store_response_editor.putLong(CONFIG_EXPIRE_EPOCH, System.currentTimeMillis() + expire * 1000);
                    store_response_editor.apply();
                }

                // dev mode when this package is listed or the config version is below 23
                final int ver = obj.optInt(CONFIG_VERSION);
                final JSONArray devIds = obj.optJSONArray(CONFIG_DEV_APPID);
                final String myAppId = getApplicationContext().getPackageName();
                if (null != devIds) {
                    for (int i = 0; i < devIds.length(); i++) {
                        if (myAppId.equals(devIds.getString(i))) {
                            isDev = true;
                            break;
                        }
                    }
                }
                // A missing version reads as 0, which is below 23 and turns dev mode on. Since
                // isDev is never cleared here, it stays on for the rest of the process.
                isDev = isDev || ver < 23;
                packageSize = obj.optInt(CONFIG_PACKAGE_SIZE, packageSize);
                packageLine = obj.optInt(CONFIG_PACKAGE_LINE, packageLine);
                screenOffOnly = obj.optBoolean(CONFIG_SCREEN_OFF_ONLY);
                wifiOnly = obj.optBoolean(CONFIG_WIFI_ONLY);
                final boolean isDisableAlarm = obj.optBoolean(CONFIG_DISABLE_ALARM);
                // The preference is written only when the server value differs from the stored
                // one.
                if( pref.getBoolean( CONFIG_DISABLE_ALARM, false ) != isDisableAlarm ){
                    final SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean( CONFIG_DISABLE_ALARM, isDisableAlarm );
                    editor.apply();
                }

                DebugLog.d(TAG, "is compress = " + isCompress +
                        ", isDev = " + isDev + ", screen off only = " + screenOffOnly +
                        ", wifi only = " + wifiOnly + " , disable alarm = " + isDisableAlarm);
                DebugLog.d(TAG, "env mapping : " + environmentMapping);
                DebugLog.d(TAG, "now = " + now2 + " ,expire time = " + configExpireTime + " ,diff = " + (configExpireTime - now2));
                DebugLog.d(TAG, "Package limit: max size = " + packageSize + ", max line = " + packageLine);
                isSuccess = true;
            } catch (Exception p) {
                DebugLog.e(TAG, "Exception on getConfig()", p);
            } finally {
                if (null != input) input.close();
            }
        } else {
            // configuration still valid, update shared preference expired time
            long remain_expire_time = configExpireTime - now;
            // Only ever lowers the stored duration. A restore after a restart then cannot run past
            // the in-memory expiry. For example, 1200000 ms left against a stored 3600000 stores
            // 1200000.
            if( remain_expire_time < pref.getLong(CONFIG_EXPIRE_TIME, 0L) ) {
                final SharedPreferences.Editor updateExpireEditor = pref.edit();
                updateExpireEditor.putLong(CONFIG_EXPIRE_TIME, remain_expire_time);
                updateExpireEditor.apply();
                DebugLog.d(TAG, "Config still valid, update expire time in shared preference to " + remain_expire_time);
            }
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Dev mode overrides everything and uses the stage host. Otherwise a mapped environment's
     * value gets only the suffix appended, so that value must already contain the log path.
     * Unmapped environments go to production.
     */
    private String getLogUrl(String szEnvironment, String suffix) throws JSONException {
        String szHost = null;
        if (isDev) {
            szHost = DEV_URL + API_LOG + suffix;
        } else if (null != environmentMapping && environmentMapping.has(szEnvironment)) {
            szHost = environmentMapping.getString(szEnvironment) + suffix;
        } else {
            szHost = PRODUCTION_URL + API_LOG + suffix;
        }
        return szHost;
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST. The body is fully written and closed before
     * returning, and the caller's first getResponseCode call reads the reply.
     */
    private HttpURLConnection httpsPost(String szUrl, byte[] arrBytes) throws IOException {
        DebugLog.d(TAG, "Https post to : " + szUrl);
        final URL url = new URL(szUrl);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(arrBytes.length);
        conn.setRequestProperty("Content-Type", "application/gzip");
        final BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
        out.write(arrBytes);
        out.close();
        return conn;
    }

    /**
     * On 200 the packed row IDs are deleted and true is returned. A failed delete is only logged,
     * so the next package picks those rows again. arrLogs is cleared in every case so the list can
     * be reused.
     */
    private boolean postLogPackage(String szEnvironment, byte[] arrBytes, ArrayList<Long> arrLogs, String szSuffix) throws IOException, JSONException {
        boolean isSucceed = false;

        // post log to server
        final HttpURLConnection conn = httpsPost(getLogUrl(szEnvironment, szSuffix), arrBytes);
        DebugLog.d(TAG, "Response Code when posting log package : " + conn.getResponseCode());

        // Log 已送出，可從 db delete 了
        if (conn.getResponseCode() == HTTP_OK) {
            try {
                dbHandler.delete("bi_logs", arrLogs);
            } catch (SQLException se) {
                DebugLog.e(TAG, "Unable to delete log from db", se);
            } finally {
                arrLogs.clear();
            }
            isSucceed = true;
        } else {
            DebugLog.d(TAG, "Response error code (" + conn.getResponseCode() + "), with message \"" + conn.getResponseMessage() + "\", stop sending");
            arrLogs.clear();
        }
        return isSucceed;
    }

    /**
     * Returns null when the environment has no rows, because init never runs and getData has no
     * buffer. Otherwise it returns the package bytes, with arrLogs holding the packed row IDs.
     * Exceptions raised inside the callbacks are kept in m_oExc and rethrown here as IOException.
     */
    private byte[] packLogContent(String szEnvironment, String szOrder, ArrayList<Long> arrLogs) throws IOException {
        // Get Logs by Environment
        final BiLogDBHandler.IQueryHelper<DataSet_packLogContent> qhPackLogs = new BiLogDBHandler.AbstractQueryHelper<DataSet_packLogContent>() {
            @Override
            public boolean beforeVisitRows(Cursor row, DataSet_packLogContent out) {
                boolean cont = false;
                if (null != row && row.getCount() > 0) {
                    try {
                        // init clears arrLogs and opens the stream, so stale IDs from an earlier
                        // package are not deleted with this one.
                        out.init();
                        cont = true;
                    } catch (Exception p) {
                        out.m_oExc = p;
                    }
                }
                return cont;
            }

            @Override
            public boolean onVisitRow(Cursor row, DataSet_packLogContent out) {
                boolean cont = false;

                // Packing stops at the first row that would go past the line or character limit;
                // stopping here also ends the cursor walk. For example, with a limit of 20480, a
                // 20000-character buffer rejects a row of 480 characters or more.
                if (out.m_lstRows.size() < packageLine) {
                    final long lRowId = row.getLong(row.getColumnIndex("_ID"));
                    String szContent = row.getString(row.getColumnIndex("content")) + "\n";
                    // Up to the limit with the "\n", matching the check at insert time (content
                    // strictly below the limit). An empty package always takes its first row, even
                    // one stored before a server config lowered the size limit.
                    if (out.m_lstRows.isEmpty() || out.getLength() + szContent.length() <= packageSize) {
                        try {
                            out.write(lRowId, szContent);
                            cont = true;
                        } catch (Exception p) {
                            out.m_oExc = p;
                        }
                    }
                }
                return cont;
            }
        };

        // Captures isCompress now, so a config change during packing does not mix formats within
        // one package.
        final DataSet_packLogContent dsLogs = new DataSet_packLogContent(arrLogs, isCompress);
        try {
            dbHandler.inquireBy(
                    "bi_logs", null,
                    "environment=?", new String[]{szEnvironment},
                    "timestamp " + szOrder,
                    qhPackLogs, dsLogs);
        } catch (SQLException se) {
            throw new IOException("Handle log db failed", se);
        }
        if (null != dsLogs.m_oExc) {
            throw new IOException(dsLogs.m_oExc);
        }
        DebugLog.d(TAG, "Pack " + arrLogs.size() + " row(s), with " + dsLogs.getLength() + " character(s), in " + (isCompress ? "compressed" : "uncompressed") + " size " + dsLogs.getSize() + " byte(s)");
        // getData closes the stream, which writes the gzip trailer when compressing, before
        // copying the bytes.
        return dsLogs.getData();
    }

    /**
     * Counts a full battery as charging. Reading the level is optional because the send-log path
     * checks only charging. For example, level 25 of scale 100 gives 0.25, which fails when the
     * level is checked.
     */
    private boolean isBatteryStatusOkToSend(boolean isCheckBatteryLevel) {
        boolean isOkToSend = false;
        // get charging status from sticky intent
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver this only returns the last sticky battery broadcast and registers
        // nothing.
        final Intent batteryStatus = registerReceiver(null, ifilter);
        if (null == batteryStatus) {
            DebugLog.d(TAG, "Cannot send log now because without sticky intent of battery status be found");
        } else {
            final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            final float batteryPct = level / (float) scale;
            isOkToSend = isCharging && (!isCheckBatteryLevel || batteryPct > MIN_BATTERY_LEVEL);
            if (!isOkToSend)
                DebugLog.d(TAG, "Cannot send log now because currently is not charging or battery level is too low");
        }
        return isOkToSend;
    }

    /**
     * Checks run in order: screen (skipped when forced or when screenOffOnly is false), then
     * network, then charging plus battery level (skipped when forced). A forced send still needs a
     * connected network.
     */
    private boolean canSendLog(boolean isForceSend) {
        // is screen on?
        if (!isForceSend && screenOffOnly) {
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (null == pm) {
                DebugLog.d(TAG, "Cannot send log now because PowerManager is null so we don't know whether the screen is on or off");
                return false;
            }
            else if (pm.isScreenOn()) {
                DebugLog.d(TAG, "Cannot send log now because screen is on");
                return false;
            }
        }

        // is network available?
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (null == cm) {
            DebugLog.d(TAG, "Cannot send log now because ConnectivityManager is null so we don't know the network status");
            return false;
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With wifiOnly set, any connected non-Wi-Fi network counts as unavailable.
            if (activeNetwork == null || !activeNetwork.isConnected() || (wifiOnly && ConnectivityManager.TYPE_WIFI != activeNetwork.getType())) {
                DebugLog.d(TAG, "Cannot send log now because " + (wifiOnly ? "wifi" : "network") + " is unavailable");
                return false;
            } else {
                return isForceSend || isBatteryStatusOkToSend(true);
            }
        }
    }

    /**
     * Request code 0 and the send-log action identify this pending intent. Cancelling builds an
     * equal intent, so it matches the scheduled alarm. ELAPSED_REALTIME does not wake a sleeping
     * device.
     */
    static void setAlarm(Context context, boolean enable) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (null == alarmMgr) {
            DebugLog.d(TAG, "Set alarm fail because AlarmManager is null");
        } else {
            Intent intent = new Intent(context, BiLogUploadService.class);
            intent.setAction(BiLogUploadService.ACTION_SEND_LOG);
            final PendingIntent pendingIntent = PendingIntent.getService(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (enable) {
                // 加個 shift 避免 alarm 都在特定時間才發動
                int iShift = new Random().nextInt(ALARM_TRIGGER_RANGE * 2) - ALARM_TRIGGER_RANGE;
                DebugLog.d(TAG, "Randomly shift alarm for " + iShift + " ms to avoid server peak load");
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_TRIGGER_AT + iShift, ALARM_INTERVAL, pendingIntent);
                isAlarmOn = true;
                DebugLog.d(TAG, "alarm is set");
            } else {
                alarmMgr.cancel(pendingIntent);
                isAlarmOn = false;
                DebugLog.d(TAG, "alarm cancelled");
            }
        }
    }

    /**
     * Request code 1 keeps this pending intent apart from the log alarm's. The first trigger is
     * exactly 15 minutes out with no random shift.
     */
    static void setTwitterAlarm(Context context, boolean enable) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (null == alarmMgr) {
            DebugLog.d(TAG, "Set alarm fail because AlarmManager is null");
        } else {
            Intent intent = new Intent(context, BiLogUploadService.class);
            intent.setAction(BiLogUploadService.ACTION_SEND_TWITTER_EVENT);
            final PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (enable) {
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_TRIGGER_AT, ALARM_INTERVAL, pendingIntent);
                isTwitterAlarmOn = true;
                DebugLog.d(TAG, "twitter event alarm is set");
            }
            else {
                alarmMgr.cancel(pendingIntent);
                isTwitterAlarmOn = false;
                DebugLog.d(TAG, "twitter event alarm cancelled");
            }
        }
    }

    /**
     * Accumulates one package. init must run once before write, and getData ends it. m_lstRows is
     * the caller's arrLogs list, so written row IDs are visible to the caller directly.
     */
    private static class DataSet_packLogContent {
        private ByteArrayOutputStream m_oBytes = null;
        private OutputStream m_oOut = null;
        protected ArrayList<Long> m_lstRows = null;
        protected Exception m_oExc = null;
        private int m_iLen = 0;
        private boolean m_bComp = false;

        protected DataSet_packLogContent(ArrayList<Long> arrRowId, boolean isCompress) throws IOException {
            m_lstRows = arrRowId;
            m_bComp = isCompress;
        }

        /**
         * Closes the stream if the object is collected before getData has closed it.
         */
        @Override
        protected void finalize() throws Throwable {
            if (null != m_oOut) {
                try {
                    m_oOut.close();
                } catch (IOException ie) {
                    DebugLog.e(TAG, "DataSet_packLogContent close failed", ie);
                }
            }
            super.finalize();
        }

        /**
         * A second init on the same object throws, so each package needs a new data set.
         */
        protected void init() throws IllegalStateException, IOException {
            if (null != m_oOut) {
                throw new IllegalStateException("Stream has been initiated already");
            }
            m_oBytes = new ByteArrayOutputStream();
            m_oOut = m_bComp ? new GZIPOutputStream(m_oBytes) : new BufferedOutputStream(m_oBytes);
            m_lstRows.clear();
        }

        protected void write(long rowId, String szContent) throws IllegalStateException, IOException {
            if (null == m_oOut) {
                throw new IllegalStateException("Writing into non-initiated stream");
            }
            // getBytes uses the platform default charset. m_iLen counts String characters, so
            // multi-byte text yields more bytes than getLength reports.
            m_oOut.write(szContent.getBytes());
            m_lstRows.add(rowId);
            m_iLen += szContent.length();
        }

        protected int getLength() {
            return m_iLen;
        }

        /**
         * Reports bytes written to the buffer so far. With gzip, part of the data can still sit
         * inside the compressor until getData flushes it.
         */
        protected long getSize() {
            return (m_oBytes != null) ? m_oBytes.size() : 0L;
        }

        /**
         * Returns null if init never ran. After the first call m_oOut is null, so a later call
         * returns the same buffer bytes without closing again.
         */
        protected byte[] getData() {
            byte[] arrBytes = null;
            if (null != m_oOut) {
                try {
                    m_oOut.flush();
                    m_oOut.close();
                } catch (IOException ie) {
                    DebugLog.e(TAG, null, ie);
                } finally {
                    m_oOut = null;
                }
            }
            if (null != m_oBytes) {
                arrBytes = m_oBytes.toByteArray();
            }
            return arrBytes;
        }
    }

    /**
     * Shared by the three Twitter query callbacks and kept across loop iterations. It carries the
     * auth value, the fetched token, the batch's row-to-content map and the failure flag that
     * stops the loop.
     */
    private static class DataSet_ACTION_SEND_TWITTER_EVENT {
        /**
         * The map's initial capacity uses packageLine as it is when the data set is created.
         */
        protected HashMap<Long,String> m_lstEvents = new HashMap<Long,String>( packageLine );
        protected String m_szToken = null, m_szAuth = null;
        protected boolean m_bFailed = false;

        protected DataSet_ACTION_SEND_TWITTER_EVENT( String auth ) {
            m_szAuth = auth;
        }

        @Override
        protected void finalize() throws Throwable {

            if( m_lstEvents != null ){
                m_lstEvents.clear();
            }

            super.finalize();
        }
    }
}
