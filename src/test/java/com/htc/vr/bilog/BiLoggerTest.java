/*
 * Tests the BI log library end to end against a local BiServer. Logs built with BiLogger are
 * handed to BiLogUploadService as started intents, and runStarted executes them, which stores each
 * log in the bi_logs table. flush and flush_all then post stored logs in packages and delete rows
 * only once they are accepted. setUp resets the library's static state as a new process would,
 * routes the analytics host, turns Wi-Fi on, sets the battery and turns the screen off. Later
 * tests toggle screen and battery to show when uploads happen, and cover import, error logs, the
 * power receiver, the table's size trigger, downgrade and twitter events.
 */
package com.htc.vr.bilog;

import static com.htc.vr.bilog.BiTestSupport.alarm;
import static com.htc.vr.bilog.BiTestSupport.rows;
import static com.htc.vr.bilog.BiTestSupport.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.BiServer;
import stubs.HostRouter;
import stubs.TwitterServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class BiLoggerTest {
    private BiServer server;

    @Before
    public void setUp() throws Exception {
        BiTestSupport.newProcess();
        server = new BiServer();
        HostRouter.route("analytics.example", server.port());
        Device.network(true, true);
        Device.battery(true, 80);
        Device.screen(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Upper-case hex of the SHA3-224 digest of the UTF-8 bytes, the form that serial_num is
     * expected to hold.
     */
    private static String sha3(String value) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA3-224").digest(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void sendStoresTheLogWithItsMandatoryFieldsAndSetsTheAlarm() throws Exception {
        // Before init no service is started, so nothing is stored.
        BiLogger.log("Game").addData("level", 3).send();
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // The 7 given to init becomes the version field of each stored log.
        BiLogger.init(Device.app(), 7, true);
        BiLogger log = BiLogger.obtain().setCategory("Shop").setAppId("com.example.shop").setTimestamp(1500000000L)
                .addData("coins", 250).addData("total", 12345678901L).addData("first", true)
                .addData("price", 1.5).addData("item", "sword").addData("meta", new JSONObject().put("rare", true));
        log.addArrayElement("bag").put("slot", 1);
        log.send();
        runStarted();

        JSONObject stored = new JSONObject(rows("bi_logs").get(0));
        assertEquals("Shop", stored.getString("category"));
        assertEquals("com.example.shop", stored.getString("app_id"));
        // setTimestamp takes seconds: 1500000000 is stored in tms as 1500000000000.
        assertEquals(1500000000000L, stored.getLong("tms"));
        assertEquals(7, stored.getInt("version"));
        assertEquals(12345678901L, stored.getLong("total"));
        assertTrue(stored.getJSONObject("meta").getBoolean("rare"));
        assertEquals(1, stored.getJSONArray("bag").getJSONObject(0).getInt("slot"));
        // The serial number is stored only as its hash.
        assertEquals(sha3(Build.SERIAL), stored.getString("serial_num"));
        assertNotNull(alarm(BiLogUploadService.ACTION_SEND_LOG));

        // A dump of 20 × 1024 characters makes the log longer than the 20480 package size set by
        // newProcess, so it is not stored and the row count stays 1.
        char[] tooLong = new char[20 * 1024];
        java.util.Arrays.fill(tooLong, 'x');
        BiLogger.log("Game").addData("dump", new String(tooLong)).send();
        runStarted();
        assertEquals(1, rows("bi_logs").size());
    }

    @Test
    public void flushPostsTheNewestLogsAndDeletesThemOnlyWhenAccepted() throws Exception {
        BiLogger.init(Device.app(), 1, true);
        for (int i = 0; i < 3; i++) {
            BiLogger.log("Game").addData("n", i).send();
            runStarted();
            // The 2 ms pause gives the three logs a distinct time order, which the newest-first
            // check below relies on.
            Thread.sleep(2);
        }
        BiLogger.flush();
        runStarted();

        // flush announces default with 3 stored logs, then posts two lines newest first with the
        // f/ prefix, n=2 leading. It deletes only those two, leaving one row, and saves the
        // server's response string in preferences.
        assertEquals("default/3", server.inits.get(0));
        assertEquals(2, server.lines.size());
        assertTrue(server.lines.get(0).startsWith("f/"));
        assertEquals(2, new JSONObject(server.lines.get(0).substring(2)).getInt("n"));
        assertEquals(1, rows("bi_logs").size());
        assertTrue(Device.app().getSharedPreferences("com.htc.vr.bilog", 0).getString("server_response_string", "").contains("vrbi"));

        // For the environment retired the log is stored, but flush posts no line and makes no new
        // init call, so two rows remain.
        BiLogger.setEnvironment("retired");
        BiLogger.log("Game").addData("n", 9).send();
        runStarted();
        BiLogger.flush();
        runStarted();
        assertEquals(2, server.lines.size());
        assertEquals(2, rows("bi_logs").size());
        assertEquals(1, server.inits.size());
    }

    @Test
    public void flushAllAndTheAlarmSendEveryEnvironmentOldestFirstInPackages() throws Exception {
        BiLogger.init(Device.app(), 1, true);
        for (String environment : new String[] {"default", "default", "default", "beta"}) {
            BiLogger.setEnvironment(environment);
            BiLogger.log("Game").addData("env", environment).addData("n", rows("bi_logs").size()).send();
            runStarted();
            Thread.sleep(2);
        }
        // flush_all runs with the screen on and sends every environment oldest first, n=0 leading,
        // with the s/ prefix. The four logs arrive in three packages and the table ends empty.
        Device.screen(true);
        BiLogger.flush_all();
        runStarted();
        assertEquals(3, server.packages.size());
        assertEquals(0, new JSONObject(server.lines.get(0).substring(2)).getInt("n"));
        assertTrue(server.lines.stream().allMatch(line -> line.startsWith("s/")));
        assertTrue(rows("bi_logs").isEmpty());

        BiLogger.log("Game").addData("n", 4).send();
        runStarted();
        // With the battery's first flag false, the alarm run uploads nothing and the alarm is
        // cancelled.
        Device.battery(false, 80);
        BiTestSupport.run(alarm(BiLogUploadService.ACTION_SEND_LOG));
        assertEquals(4, server.lines.size());
        assertNull(alarm(BiLogUploadService.ACTION_SEND_LOG));

        Device.battery(true, 80);
        BiLogger.log("Game").addData("n", 5).send();
        runStarted();
        // With the flag true again and the screen off, the next alarm run sends both waiting logs,
        // empties the table and leaves no alarm set.
        Device.screen(false);
        BiTestSupport.run(alarm(BiLogUploadService.ACTION_SEND_LOG));
        assertEquals(6, server.lines.size());
        assertTrue(rows("bi_logs").isEmpty());
        assertNull(alarm(BiLogUploadService.ACTION_SEND_LOG));
    }

    @Test
    public void aLogThatFillsOrOutgrowsThePackageSizeIsSentAloneAndFlushAllEnds() throws Exception {
        BiLogger.init(Device.app(), 1, true);
        BiLogger.log("Game").setTimestamp(1500000000L).addData("dump", "").send();
        // Taking the started intent here measures the log with an empty dump and also removes it,
        // so this log is never stored.
        int emptyLength = shadowOf(Device.app()).getNextStartedService().getStringExtra("log_content").length();
        // Sizes the dump so each log is exactly 20 × 1024 − 1 characters: an overhead of 60, say,
        // gives a dump of 20419.
        char[] dump = new char[20 * 1024 - 1 - emptyLength];
        for (int i = 0; i < 2; i++) {
            java.util.Arrays.fill(dump, (char) ('a' + i));
            BiLogger.log("Game").setTimestamp(1500000000L).addData("dump", new String(dump)).send();
            runStarted();
        }
        assertEquals(20 * 1024 - 1, rows("bi_logs").get(0).length());

        // Each near-limit log travels in its own package. flush sends one as f/, and flush_all
        // sends the other as s/, whose line is the prefix plus 20479 characters.
        BiLogger.flush();
        runStarted();
        assertEquals(1, rows("bi_logs").size());
        Device.screen(true);
        BiLogger.flush_all();
        runStarted();
        assertEquals(java.util.List.of("f/", "s/"), server.packages);
        assertEquals(20 * 1024 - 1, server.lines.get(1).length() - 2);
        assertTrue(rows("bi_logs").isEmpty());

        // an hour on, the server's config has lowered the limit below a stored log
        BiLogger.log("Game").addData("n", 1).send();
        runStarted();
        // Replacing 20480 with 50 in the served config and moving the clock on an hour lets the
        // service take the lower limit. The stored log, longer than 50, is still sent alone, and
        // flush_all ends with the table empty.
        server.config = server.config.replace("20480", "50");
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        BiLogger.flush_all();
        runStarted();
        assertEquals(1, new JSONObject(server.lines.get(2).substring(2)).getInt("n"));
        assertTrue(rows("bi_logs").isEmpty());
    }

    @Test
    public void flushAndFlushAllInTheBackgroundDoNotCrashTheApp() {
        // A context whose startService throws, as Android does for an app in the background; flush
        // and flush_all must return without the exception escaping.
        BiLogger.init(new android.content.ContextWrapper(Device.app()) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }

            @Override
            public android.content.ComponentName startService(android.content.Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, 1, true);
        BiLogger.flush();
        BiLogger.flush_all();
    }

    @Test
    public void importAndSendChecksTheLogAndFillsTheMissingFields() throws Exception {
        BiLogger.init(Device.app(), 1, true);
        // Unparsable text returns 1, a log without category 2, a tms of 15000 3, and a complete
        // log 0; only the last is stored.
        assertEquals(1, BiLogger.importAndSend("not json"));
        assertEquals(2, BiLogger.importAndSend("{\"tms\":1500000000}"));
        assertEquals(3, BiLogger.importAndSend("{\"category\":\"Game\",\"tms\":15000}"));
        assertEquals(0, BiLogger.importAndSend("{\"category\":\"Game\",\"tms\":1500000000,\"app_id\":\"other\"}"));
        runStarted();

        // The accepted log is filled in: tms in seconds becomes milliseconds, tz gets the default
        // time zone's raw offset, and app_id is replaced by the package name.
        JSONObject stored = new JSONObject(rows("bi_logs").get(0));
        assertEquals(1500000000000L, stored.getLong("tms"));
        assertEquals(java.util.TimeZone.getDefault().getRawOffset(), stored.getInt("tz"));
        assertEquals(Device.app().getPackageName(), stored.getString("app_id"));
        assertEquals(1, rows("bi_logs").size());
    }

    @Test
    public void errorLogEnvironmentAndHashingRules() throws Exception {
        // An error log sent before init starts no service.
        BiLogger.sendErrorLog(2, "before init");
        assertNull(shadowOf(Device.app()).getNextStartedService());
        BiLogger.init(Device.app(), 1, true);
        // A null or empty environment is ignored, leaving default.
        BiLogger.setEnvironment(null);
        BiLogger.setEnvironment("");
        assertEquals("default", BiLogger.environment);
        // Asking for NONE returns SHA3_224, and serial_num below is still hashed.
        assertEquals(BiLogger.EHash.SHA3_224, BiLogger.setHashingMethod(BiLogger.EHash.NONE));

        char[] message = new char[60100];
        java.util.Arrays.fill(message, 'e');
        // The intent is read without running the service: a 60100-character message is cut to
        // 60000, and the log goes under app_id error_log with the real package in error_appid.
        BiLogger.sendErrorLog(5, new String(message));
        JSONObject stored = new JSONObject(shadowOf(Device.app()).getNextStartedService().getStringExtra("log_content"));
        assertEquals("error_log", stored.getString("app_id"));
        assertEquals(Device.app().getPackageName(), stored.getString("error_appid"));
        assertEquals(5, stored.getInt("error_type"));
        assertEquals(60000, stored.getString("error_message").length());
        assertEquals(sha3(Build.SERIAL), stored.getString("serial_num"));
    }

    @Test
    public void receiverFollowsPowerUnlessDisabledOrNotAgreed() {
        BiLogUploadReceiver receiver = new BiLogUploadReceiver();
        android.content.SharedPreferences prefs = Device.app().getSharedPreferences("com.htc.vr.bilog", 0);
        // Power connected sets the send alarm and power disconnected cancels it; disable_alarm set
        // to true, or default_user_agreement set to false, keeps it from being set.
        receiver.onReceive(Device.app(), new android.content.Intent(android.content.Intent.ACTION_POWER_CONNECTED));
        assertNotNull(alarm(BiLogUploadService.ACTION_SEND_LOG));
        receiver.onReceive(Device.app(), new android.content.Intent(android.content.Intent.ACTION_POWER_DISCONNECTED));
        assertNull(alarm(BiLogUploadService.ACTION_SEND_LOG));

        prefs.edit().putBoolean("disable_alarm", true).commit();
        receiver.onReceive(Device.app(), new android.content.Intent(android.content.Intent.ACTION_POWER_CONNECTED));
        assertNull(alarm(BiLogUploadService.ACTION_SEND_LOG));

        prefs.edit().putBoolean("disable_alarm", false).putBoolean("default_user_agreement", false).commit();
        receiver.onReceive(Device.app(), new android.content.Intent(android.content.Intent.ACTION_POWER_CONNECTED));
        assertNull(alarm(BiLogUploadService.ACTION_SEND_LOG));
    }

    @Test
    public void overflowTriggerKeepsTenThousandLogs() {
        // Inserts 10001 rows in one transaction; the overflow trigger removes the row with n=0, so
        // 10000 remain and the first is n=1.
        android.database.sqlite.SQLiteDatabase db = new BiLogDBHandler(Device.app()).getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 10001; i++) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("timestamp", 1000 + i);
            row.put("environment", "default");
            row.put("content", "{\"n\":" + i + "}");
            db.insert("bi_logs", null, row);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        java.util.List<String> stored = rows("bi_logs");
        assertEquals(10000, stored.size());
        assertEquals("{\"n\":1}", stored.get(0));
    }

    @Test
    public void downgradingToVersionOneDropsTheTwitterTableAndTheOverflowTrigger() {
        BiLogDBHandler handler = new BiLogDBHandler(Device.app());
        try (android.database.sqlite.SQLiteDatabase db = handler.getWritableDatabase()) {
            // Going down from version 3 to 1 removes both the twitter_event table and the
            // DeleteOneRecordOnOverflow trigger from sqlite_master.
            handler.onDowngrade(db, 3, 1);
            assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master",
                    "name IN ('twitter_event', 'DeleteOneRecordOnOverflow')"));
        }
    }

    /**
     * Builds a twitter event with all the fields the checks below look at; the timestamp is a
     * decimal string.
     */
    private static JSONObject event(String id, String timestamp) throws Exception {
        return new JSONObject().put("id", id).put("entity_id", "game-1").put("entity_type", "app")
                .put("event_type", "install").put("application_type", "vr").put("timestamp", timestamp);
    }

    @Test
    public void twitterEventsAreCheckedStoredAndPostedWithTheBearerToken() throws Exception {
        TwitterServer twitter = new TwitterServer("app-key", "app-secret");
        HostRouter.route("api.twitter.com", twitter.port());
        try {
            BiLogger.init(Device.app(), 1, true);
            JSONObject missing = event("e0", "1500000000000");
            missing.remove("entity_type");
            // An event without entity_type is refused, and so is one whose timestamp has 12
            // digits; the two valid events are stored.
            assertFalse(BiLogger.addTwitterEvent(missing));
            assertFalse(BiLogger.addTwitterEvent(event("e0", "150000000000")));
            assertTrue(BiLogger.addTwitterEvent(event("e1", "1500000000000")));
            assertTrue(BiLogger.addTwitterEvent(event("e2", "1500000000001")));
            runStarted();
            assertEquals(2, rows("twitter_event").size());

            // With no auth info set, the alarm run posts nothing and keeps both rows.
            BiTestSupport.run(alarm(BiLogUploadService.ACTION_SEND_TWITTER_EVENT));
            assertTrue(twitter.eventAnswers.isEmpty());
            assertEquals(2, rows("twitter_event").size());

            // The event refused earlier, now with a 13-digit timestamp, is queued directly through
            // the service intent, which bypasses addTwitterEvent.
            missing.put("timestamp", "1500000000002");
            BiTestSupport.run(new android.content.Intent(Device.app(), BiLogUploadService.class)
                    .setAction(BiLogUploadService.ACTION_ADD_TWITTER_EVENT).putExtra("log_content", missing.toString()));
            BiLogger.setTwitterAuthInfo("app-key", "app-secret");
            BiTestSupport.run(alarm(BiLogUploadService.ACTION_SEND_TWITTER_EVENT));
            // With auth info set, the run gets four answers, the first 400. The server records e1
            // and e2, and the table is left empty.
            assertEquals(400, (int) twitter.eventAnswers.get(0));
            assertEquals(4, twitter.eventAnswers.size());
            assertEquals(java.util.Set.of("e1", "e2"), new java.util.HashSet<>(twitter.events));
            assertTrue(rows("twitter_event").isEmpty());

            // A later event is sent by the next alarm run, after which the twitter alarm is no
            // longer set.
            assertTrue(BiLogger.addTwitterEvent(event("e3", "1500000000003")));
            runStarted();
            BiTestSupport.run(alarm(BiLogUploadService.ACTION_SEND_TWITTER_EVENT));
            assertTrue(twitter.events.contains("e3"));
            assertNull(alarm(BiLogUploadService.ACTION_SEND_TWITTER_EVENT));
        } finally {
            twitter.stop();
        }
    }
}
