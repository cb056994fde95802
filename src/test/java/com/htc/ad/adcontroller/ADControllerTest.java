/*
 * Robolectric tests that drive ADController against a local AdServer and follow each ad through
 * its life. They cover the request, delivery to the listener, predownload into the queue and
 * database, and serving from stored files. They also cover tracker hits, profile uploads, BI logs
 * and the TTL cleanup job. Each test starts with AdTestSupport.newProcess and a new server, and
 * the recorder collects the responses and types the controller delivers. The helpers read queue
 * entries, local file URLs and database row counts.
 */
package com.htc.ad.adcontroller;

import static com.htc.ad.adcontroller.AdTestSupport.init;
import static com.htc.ad.adcontroller.AdTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class ADControllerTest {
    /**
     * Replaced in setUp for each test and stopped in tearDown.
     */
    private AdServer server;
    /**
     * JUnit 4 creates a new test instance for each method, so recordings do not carry over between
     * tests.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        AdTestSupport.newProcess();
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsRequestIdClientIdConfigAndQueue() {
        // Seeds the stored request id at 41, so the first fetch below must return 42. This shows
        // that init reads ADREQUESTID and the next request id follows it.
        Device.app().getSharedPreferences("ADREQUESTID", Context.MODE_PRIVATE).edit().putInt("id", 41).commit();
        ADController controller = AdTestSupport.startInitialized(server, false, recorder);

        // Each getter must reflect the config that the server returned during init.
        assertEquals(1500, controller.getPlacementEffectMillisecond());
        assertEquals(70, controller.getVideoEffectPercentage());
        assertEquals(45, controller.getPlacementTrackAngle());
        assertEquals(0.25f, controller.getPlacementTrackRatio(), 0f);
        assertEquals(50, controller.getVideoTrackAngle());
        assertEquals(0.3f, controller.getVideoTrackRatio(), 1e-6f);
        assertEquals(4000, controller.getSkipMillisecond());
        assertEquals(20, controller.getVideo360ControlAngle());
        assertEquals(2500, controller.getVideo360ControlMillisecond());
        assertFalse(controller.isVideoVolumeEnabled());
        assertEquals(8000, controller.getLoadingMillisecond());
        assertEquals(2000, controller.get3DModelEffectMillisecond());
        assertEquals(1000, controller.get3DModelSkipMillisecond());
        // The config TTL is also persisted in the ADCONFIG preferences, not only held in memory.
        assertEquals(3600, Device.app().getSharedPreferences("ADCONFIG", Context.MODE_PRIVATE).getInt("adConfigTTL", 0));

        // The client id is the MD5 hex of the device id.
        assertEquals(NetworkUtils.md5Hex(AdTestSupport.DEVICE_ID), ClientIDHelper.getClientId());
        JobScheduler scheduler = (JobScheduler) Device.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Init schedules the predownload TTL job, and that job must require charging.
        assertTrue(scheduler.getPendingJob(PreDownloadHelper.JOB_ID).isRequireCharging());

        assertEquals(42, controller.fetchBanner("lobby", 1));
        ADFetcherResponse response = recorder.next(controller);
        assertEquals(42, response.getID());
        // The ad request carries the same client id as a query parameter.
        assertTrue(server.adRequests.get(0).contains("client_id=" + ClientIDHelper.getClientId()));
    }

    @Test
    public void eachFetchIsDeliveredByUpdateWithItsIdAndType() {
        // Each fetch call returns its request id at once; the matching responses are collected
        // afterwards with recorder.next, one per fetch.
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);

        int[] ids = {
            controller.fetchBanner("lobby", 1),
            controller.fetchPlacement("lobby", 800, 600, 1),
            controller.fetchVideo("lobby", 1),
            controller.fetch360Video("lobby", 1),
            controller.fetchEndGame("lobby", 1),
            controller.fetch3DModel("lobby", 1),
            controller.fetch3DPlacement("lobby", 400, 300, 1),
            controller.fetchMixed("lobby", 2),
            controller.fetchExpandADInScene("lobby", 640, 480, 1),
            controller.fetchExpandADInApp("lobby", 640, 480, 1),
        };
        ADType[] types = {ADType.AD_TYPE_BANNER, ADType.AD_TYPE_PLACEMENT, ADType.AD_TYPE_VIDEO,
            ADType.AD_TYPE_360VIDEO, ADType.AD_TYPE_ENDGAME, ADType.AD_TYPE_3DMODEL, ADType.AD_TYPE_3DPLACEMENT,
            ADType.AD_TYPE_MIXED, ADType.AD_TYPE_EXPANDADINSCENE, ADType.AD_TYPE_EXPANDADINAPP};
        String[] titles = {"Space Poster", "Space Poster", "Game Trailer", "Dome Tour", "See You Soon",
            "Robot Buddy", "Space Poster", "Space Poster", "Space Poster", "Space Poster"};
        // Responses may come in any order, so all ten are drained first and then each is matched
        // by its type.
        for (int i = 0; i < ids.length; i++) {
            recorder.next(controller);
        }
        for (int i = 0; i < ids.length; i++) {
            int at = recorder.types.indexOf(types[i]);
            ADFetcherResponse response = recorder.responses.get(at);
            // The type name is the assertion message, so a failure shows which fetch did not
            // match.
            assertEquals(types[i].toString(), ids[i], response.getID());
            assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK, response.getError());
            assertEquals(titles[i], response.getAD(0).getTitle());
        }
        // fetchMixed asked for 2 ads and gets both in one response.
        assertEquals(2, recorder.responses.get(recorder.types.indexOf(ADType.AD_TYPE_MIXED)).getADCount());
        // Expand-in-app requests carry their adtype and the size as res, width x height.
        assertTrue(server.adRequests.stream().anyMatch(r -> r.contains("adtype=expand_ad_in_app") && r.contains("res=640x480")));
    }

    @Test
    public void fetchErrorsReachTheListener() {
        ADController controller = AdTestSupport.startInitialized(server, false, recorder);

        // A count of 0 and an empty scene name both fail the parameter check. The server's answers
        // give FAILED for closed-room and NOAD for quiet.
        controller.fetchBanner("lobby", 0);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS, recorder.next(controller).getError());
        controller.fetchBanner("", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS, recorder.next(controller).getError());
        controller.fetchBanner("closed-room", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, recorder.next(controller).getError());
        controller.fetchVideo("quiet", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOAD, recorder.next(controller).getError());
        // A 3D model fetch on this controller returns -1 instead of a request id, and no response
        // is read for it.
        assertEquals(-1, controller.fetch3DModel("lobby", 1));

        // After Device.network(false, false), a banner fetch reports NOINTERNET.
        Device.network(false, false);
        controller.fetchBanner("lobby", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOINTERNET, recorder.next(controller).getError());
    }

    /**
     * Returns the first queued entry with the given ad type string, or null if the store's queue
     * has none.
     */
    private static QueuedAD entry(ADController controller, String adType) {
        for (QueuedAD queued : AdTestSupport.store(controller).adQueue) {
            if (queued.getAdType().equals(adType)) {
                return queued;
            }
        }
        return null;
    }

    /**
     * Polled through Device.waitFor until predownload moves the entry into the wanted state.
     */
    private static boolean hasState(ADController controller, String adType, AdPredownloadState state) {
        QueuedAD queued = entry(controller, adType);
        return queued != null && queued.getState() == state;
    }

    private static byte[] read(String fileUrl) throws Exception {
        assertTrue(fileUrl, fileUrl.startsWith("file://"));
        return java.nio.file.Files.readAllBytes(new java.io.File(fileUrl.substring("file://".length())).toPath());
    }

    @Test
    public void predownloadedAdsAreServedFromTheStore() throws Exception {
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);

        // The first fetch is served from the network with an http URL, and it also queues the ad
        // for predownload.
        controller.fetchVideo("lobby", 1);
        assertTrue(recorder.next(controller).getAD(0).getVideo().getURL().startsWith("http://"));
        Device.waitFor("video assets", () -> hasState(controller, "video", AdPredownloadState.AD_PREDOWNLOAD_COMPLETE));

        // Once predownload completes, the same fetch is served from the store with local copies of
        // the video and its cover. The entry then becomes AD_REPDOWNLOAD_SERVERED.
        int id = controller.fetchVideo("lobby", 1);
        ADFetcherResponse stored = recorder.next(controller);
        assertEquals(id, stored.getID());
        assertArrayEquals(server.asset("trailer.mp4"), read(stored.getAD(0).getVideo().getURL()));
        assertArrayEquals(server.asset("trailer-cover.jpg"), read(stored.getAD(0).getVideo().getCover().getURL()));
        assertEquals(AdPredownloadState.AD_REPDOWNLOAD_SERVERED, entry(controller, "video").getState());

        // End-game ads are predownloaded too, under the end_game type string.
        controller.fetchEndGame("lobby", 1);
        recorder.next(controller);
        Device.waitFor("end game assets", () -> hasState(controller, "end_game", AdPredownloadState.AD_PREDOWNLOAD_COMPLETE));
    }

    @Test
    public void failedDownloadsCountUpToTheRetryLimit() {
        // Dropping poster.png makes the banner's asset download fail.
        server.dropAsset("poster.png");
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);

        controller.fetchBanner("lobby", 1);
        recorder.next(controller);
        Device.waitFor("failed entry", () -> hasState(controller, "banner", AdPredownloadState.AD_PREDOWNLOAD_FAILED));
        // After that one failed attempt, the entry is FAILED with priority 1.
        assertEquals(1, entry(controller, "banner").getPriority());
    }

    @Test
    public void anAdWithoutAnIdCountsAFailedDownload() {
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);
        // The nameless scene returns an ad without an id. It still reaches the listener with the
        // title No Name, but its download moves the banner entry to priority 1.
        controller.fetchBanner("nameless", 1);
        assertEquals("No Name", recorder.next(controller).getAD(0).getTitle());
        Device.waitFor("failed download", () -> entry(controller, "banner") != null && entry(controller, "banner").getPriority() == 1);
    }

    @Test
    public void aDeviceWithoutWifiFetchesAndPredownloadsNothing() {
        ADController controller = AdTestSupport.startInitialized(server, false, recorder);
        // With the Wi-Fi network info removed after init, the fetch still delivers one ad but
        // nothing is queued for predownload.
        shadowOf((android.net.ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        controller.fetchBanner("lobby", 1);
        assertEquals(1, recorder.next(controller).getADCount());
        assertNull(entry(controller, "banner"));
    }

    @Test
    public void aWholeAnswerToARangeRequestReplacesThePartialFile() throws Exception {
        // A 3-byte partial .tmp file exists, but the server ignores the Range header and sends the
        // whole asset. The download must succeed, and the file must equal the full asset, not the
        // 3 bytes followed by the asset.
        java.io.File partial = new java.io.File(Device.app().getCacheDir(), "poster.png.tmp");
        java.nio.file.Files.write(partial.toPath(), new byte[] {1, 2, 3});
        server.rangeIgnored = true;
        boolean[] succeeded = new boolean[1];
        new FileDownloadRequest(server.base() + "/assets/poster.png", partial.getPath(), 1,
                (url, path, id, result) -> succeeded[0] = result).download();
        assertTrue(succeeded[0]);
        assertArrayEquals(server.asset("poster.png"), java.nio.file.Files.readAllBytes(partial.toPath()));
    }

    /**
     * Counts ADData rows matching the where clause, or all rows when it is null. Each call opens
     * its own readable connection and closes it afterwards.
     */
    private static long rows(String where) {
        android.database.sqlite.SQLiteDatabase db = new ADPredownloadDbHelper(Device.app()).getReadableDatabase();
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "ADData", where);
        } finally {
            db.close();
        }
    }

    @Test
    public void playedAdsLeaveTheStoreAndTheQueueIsReloadedByTheNextInit() throws Exception {
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);
        controller.fetchBanner("lobby", 1);
        recorder.next(controller);
        Device.waitFor("banner assets", () -> hasState(controller, "banner", AdPredownloadState.AD_PREDOWNLOAD_COMPLETE));
        controller.fetchBanner("lobby", 1);
        AD played = recorder.next(controller).getAD(0);
        // After the stored banner is served, the test waits until the queue again holds a COMPLETE
        // entry.
        Device.waitFor("second banner", () -> AdTestSupport.store(controller).adQueue.stream().anyMatch(
                q -> q.getState() == AdPredownloadState.AD_PREDOWNLOAD_COMPLETE));
        java.io.File playedFile = new java.io.File(played.getImage().getURL().substring("file://".length()));
        assertTrue(playedFile.exists());

        // Marking the banner played and then deinitialising writes the queue back. The played file
        // must be deleted and exactly one row must remain, in COMPLETE state.
        controller.handleADPlayed(played);
        controller.deinit();
        Device.waitFor("write-back", () -> !playedFile.exists() && rows(null) == 1);
        assertEquals(1, rows("States = " + AdPredownloadState.AD_PREDOWNLOAD_COMPLETE.getValue()));

        // A fresh process reloads the queue from the database, so the next banner fetch is served
        // from the stored file with the poster's bytes.
        AdTestSupport.newProcess();
        ADController next = AdTestSupport.startInitialized(server, true, recorder);
        int id = next.fetchBanner("lobby", 1);
        ADFetcherResponse stored = recorder.next(next);
        assertEquals(id, stored.getID());
        assertArrayEquals(server.asset("poster.png"), read(stored.getAD(0).getImage().getURL()));
    }

    @Test
    public void trackersAreRequestedOnceWithTheirParametersFilled() {
        ADController controller = AdTestSupport.startInitialized(server, true, recorder);
        controller.fetchBanner("lobby", 1);
        AD poster = recorder.next(controller).getAD(0);
        controller.fetchVideo("lobby", 1);
        AD trailer = recorder.next(controller).getAD(0);
        controller.fetch3DModel("lobby", 1);
        AD robot = recorder.next(controller).getAD(0);

        // Fires one tracker of each kind: impression start on the banner, the first video action
        // with parameter 0 set to 12.5, and the 3D model duration.
        poster.fireImpressionStartedTracking();
        trailer.getVideoADTracker().getActionTracker(0).setParameter(0, "12.5");
        trailer.fireVideoActionTracking(0);
        robot.fire3DModelDurationTracking();
        Device.waitFor("tracker hits", () -> server.trackerHits.size() >= 3);
        // The hit URLs show os and client added to the impression, the set parameter filled into
        // the skip tracker, and a duration of 2.0 seconds.
        assertTrue(server.trackerHits.contains("/track/poster/start?os=0&client=" + ClientIDHelper.getClientId()));
        assertTrue(server.trackerHits.contains("/track/trailer/skip?watched=12.5"));
        assertTrue(server.trackerHits.contains("/track/robot/duration?seconds=2.0"));
        // Exactly three hits, so each tracker was requested only once.
        assertEquals(3, server.trackerHits.size());
    }

    /**
     * BI logs arrive as started service intents. This finds one whose log_content extra contains
     * every given fragment.
     */
    private static boolean logged(String... parts) {
        return shadowOf(Device.app()).getAllStartedServices().stream().anyMatch(intent -> {
            String log = intent.getStringExtra("log_content");
            return log != null && java.util.Arrays.stream(parts).allMatch(log::contains);
        });
    }

    @Test
    public void userDataAndReportsReachTheServerAndBiLogs() throws Exception {
        // Grants coarse location and seeds a current network fix, so the uploaded profile carries
        // latitude 25.03 and longitude 121.56.
        shadowOf(Device.app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.03);
        fix.setLongitude(121.56);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ADController controller = start(server, false);
        init(controller);

        controller.reportUserData("android", "1.4.2", "HTC", "U11", "9");
        Device.waitFor("profile", () -> server.profiles.size() == 1);
        JSONObject profile = new JSONObject(server.profiles.get(0));
        assertEquals(25.03, profile.getDouble("geoLat"), 1e-9);
        assertEquals(121.56, profile.getDouble("geoLon"), 1e-9);
        assertEquals(ClientIDHelper.getClientId(), profile.getString("id"));
        assertEquals("android", profile.getString("appPlatform"));
        // appId is the app key, the same key that appears in the BI error log below.
        assertEquals("lobby-key", profile.getString("appId"));

        controller.sendBIError("video", "decoder failed");
        // The error log is checked right away. The request-stats log for the profile upload is
        // awaited, with its path slashes escaped as org.json writes them.
        assertTrue(logged("\"data_type\":\"video\"", "\"error\":\"decoder failed\"", "\"app_key\":\"lobby-key\""));
        Device.waitFor("request stats", () -> logged("\"path\":\"\\/api\\/adprofile\\/v1\\/add\\/\"", "\"response_code\":\"200\""));
    }

    @Test
    public void ttlJobDeletesExpiredAssetsAndRowsThenFinishes() throws Exception {
        start(server, false);
        // Assets live under dataDir/ADData, each name starting with its ad id. Id 7 is dated three
        // days ago and id 8 now, both as file times and as database rows.
        java.io.File dir = new java.io.File(Device.app().getApplicationInfo().dataDir, "ADData");
        dir.mkdirs();
        java.io.File expired = new java.io.File(dir, "7posterA");
        java.io.File fresh = new java.io.File(dir, "8posterB");
        java.nio.file.Files.write(expired.toPath(), new byte[] {1});
        java.nio.file.Files.write(fresh.toPath(), new byte[] {2});
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
        expired.setLastModified(threeDaysAgo);
        android.database.sqlite.SQLiteDatabase db = new ADPredownloadDbHelper(Device.app()).getWritableDatabase();
        // createdate is stored as text in this pattern.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int id : new int[] {7, 8}) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("ADDataid", id);
            row.put("ADJSON", "{\"ad_items\":[]}");
            row.put("createdate", format.format(new java.util.Date(id == 7 ? threeDaysAgo : System.currentTimeMillis())));
            db.insert("ADData", null, row);
        }
        db.close();

        JobSchedulerPreDownloadTTLService service = Robolectric.setupService(JobSchedulerPreDownloadTTLService.class);
        // Builds the job parameters directly with the predownload job id. onStartJob returns true
        // because the cleanup continues in the background and the job is finished later.
        JobParameters params = new JobParameters(null, null, PreDownloadHelper.JOB_ID, null, null, null, 0,
                false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        Device.waitFor("cleanup", () -> rows("ADDataid = 7") == 0);
        assertEquals(1, rows("ADDataid = 8"));
        assertFalse(expired.exists());
        assertTrue(fresh.exists());
        // The service must mark the job finished once cleanup ends.
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void languageIsTheDeviceLanguage() {
        java.util.Locale before = java.util.Locale.getDefault();
        // Sets the default locale to Canadian French for this check and restores it in finally, so
        // other tests see the original locale.
        java.util.Locale.setDefault(java.util.Locale.CANADA_FRENCH);
        try {
            // The language comes back as a language tag, fr-CA.
            assertEquals("fr-CA", start(server, false).getLanguage());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void downloadResumesAPartialFileWithRange() throws Exception {
        byte[] asset = server.asset("trailer.mp4");
        java.io.File tmp = new java.io.File(Device.app().getCacheDir(), "trailer.mp4.tmp");
        // A 5000-byte prefix of the asset is already in the .tmp file. The download must ask for
        // bytes=5000- and append the rest, leaving the whole asset.
        java.nio.file.Files.write(tmp.toPath(), java.util.Arrays.copyOf(asset, 5000));
        boolean[] result = new boolean[1];
        new FileDownloadRequest(server.base() + "/assets/trailer.mp4", tmp.getPath(), 3,
                (url, path, id, success) -> result[0] = success).download();
        assertTrue(result[0]);
        assertEquals(java.util.List.of("bytes=5000-"), server.ranges);
        assertArrayEquals(asset, java.nio.file.Files.readAllBytes(tmp.toPath()));
    }
}
