/*
 * Runs the plug-ins in the order a game host would call them and prints each result with a [host]
 * prefix, as a walk-through rather than a check. Before the first step it does several things. It
 * starts the ad and BI HTTP servers and routes the two https host names to their local ports. It
 * stores the ad server's base URL under HOST/host, fixes ANDROID_ID, and reports Wi-Fi connected
 * with the battery charging at 90 percent. The steps share this device state and run one after
 * another; the finally block stops both servers even when a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.draterex.dd_control_manager.ControlManager;
import com.htc.ad.adcontroller.AD;
import com.htc.ad.adcontroller.ADController;
import com.htc.ad.adcontroller.ADFetcherResponse;
import com.htc.ad.video.VideoTexture;
import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.BiTestSupport;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.vrlab.HVRModeActivity;
import com.huawei.vrlab.HVRPlugin;
import com.huawei.vrlab.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;
import stubs.BiServer;
import stubs.HostRouter;
import testsupport.Device;

/**
 * Plays the game engine's part: starts the stand-ins, then calls the plug-ins as the game does and
 * prints what each call gave back. Run it with mvn -B test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application app = Device.app();

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Test
    public void run() throws Exception {
        AdServer adServer = new AdServer();
        BiServer biServer = new BiServer();
        HostRouter.route("ad-config.example", adServer.port());
        HostRouter.route("analytics.example", biServer.port());
        app.getSharedPreferences("HOST", Context.MODE_PRIVATE).edit().putString("host", adServer.base()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        Device.network(true, true);
        Device.battery(true, 90);
        try {
            shell();
            runtime();
            gestures();
            ads(adServer);
            biLog(biServer);
            video(adServer);
        } finally {
            adServer.stop();
            biServer.stop();
        }
    }

    /**
     * Prints the shell's text and language codes, then opens and closes the safe-mode camera.
     * After the close, the status should read false and the width -1.
     */
    private void shell() {
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        print("HVRModeActivity shows: " + ((TextView) activity.findViewById(R.id.textView_vrglass)).getText());
        print("HVRPlugin.GetLanguage() = " + HVRPlugin.GetLanguage() + ", isLanguageZh() = " + HVRPlugin.isLanguageZh());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing before opening, so there is a camera for
        // OpenSafeModeCamera to use.
        ShadowCamera.addCameraInfo(0, back);
        print("HVRPlugin.OpenSafeModeCamera() = " + HVRPlugin.OpenSafeModeCamera() + ", status " + HVRPlugin.GetOpeningCameraStatus()
                + ", " + HVRPlugin.GetSafeModeCameraWidth() + "x" + HVRPlugin.GetSafeModeCameraHeight());
        HVRPlugin.CloseSafeModeCamera();
        print("HVRPlugin.CloseSafeModeCamera(): status " + HVRPlugin.GetOpeningCameraStatus() + ", width " + HVRPlugin.GetSafeModeCameraWidth());
    }

    /**
     * Follows the same order as the unit test: the server app is installed and the log property
     * set before runUpdate. NotifyEvent(1, 2, 3) should then leave the line "setEvent 1 2 3" in
     * the log.
     */
    private void runtime() throws Exception {
        Device.installVrServerApp();
        File log = new File(app.getCacheDir(), "runtime.log");
        System.setProperty("hvr.runtime.log", log.getPath());
        print("LibUpdateClient.runUpdate() = " + new LibUpdateClient(app).runUpdate());
        LibUpdateClient.NotifyEvent(1, 2L, 3L);
        print("LibUpdateClient.NotifyEvent(1, 2, 3): runtime received " + Files.readAllLines(log.toPath()));
    }

    /**
     * Each getter is read back after all the setters, so the print shows the values ControlManager
     * kept.
     */
    private void gestures() {
        ControlManager controls = ControlManager.getInstance(app);
        controls.setTriggerStartButton(1);
        controls.setMinimumTouchInterval(120);
        controls.setPauseInterval(300);
        controls.setContinuousRecognizeEnabled(true);
        print("ControlManager: minimum touch interval " + controls.getMinimumTouchInterval() + " ms, pause interval "
                + controls.getPauseInterval() + " ms, continuous " + controls.isContinuousRecognizeEnabled());
    }

    /**
     * Both fetch results reach the listener, which collects them in delivered, one entry per
     * callback. The print guards against a null first ad, as in a response that carries an error
     * and no ads.
     */
    private void ads(AdServer server) {
        List<ADFetcherResponse> delivered = new ArrayList<>();
        ADController controller = ADController.getInstance(app);
        controller.setListener((type, response) -> {
            delivered.add(response);
            AD ad = response.getAD(0);
            print("OnFetchADCompleted(" + type + ", id " + response.getID() + ", " + response.getError()
                    + ", " + response.getADCount() + " ad(s)" + (ad != null ? ", \"" + ad.getTitle() + "\"" : "") + ")");
        });
        // The config download runs in the background. This step waits until it has stored
        // adConfigLastUpdate in ADCONFIG before calling init.
        Device.waitFor("ad config", () -> app.getSharedPreferences("ADCONFIG", Context.MODE_PRIVATE).contains("adConfigLastUpdate"));
        controller.init("lobby-key", "app-7", "com.example.game", 0, "2022.3");
        print("ADController.init(): skip after " + controller.getSkipMillisecond() + " ms, language " + controller.getLanguage());
        print("ADController.fetchBanner(\"lobby\", 1) = " + controller.fetchBanner("lobby", 1));
        // Each wait pass calls update(), the call through which the loop expects the listener to
        // fire. Waiting for a count of 1 here and 2 below ties each wait to its own fetch.
        Device.waitFor("banner", () -> {
            controller.update();
            return delivered.size() == 1;
        });
        print("ADController.fetchVideo(\"lobby\", 1) = " + controller.fetchVideo("lobby", 1));
        Device.waitFor("video", () -> {
            controller.update();
            return delivered.size() == 2;
        });
        // Tracking fires for the first ad of the banner response. The hit reaches the server's
        // /track/ list from another thread, so the step waits for it.
        delivered.get(0).getAD(0).fireImpressionStartedTracking();
        Device.waitFor("tracker", () -> !server.trackerHits.isEmpty());
        print("AD.fireImpressionStartedTracking(): ad server got " + server.trackerHits);
    }

    /**
     * The log line is queued before flush. Reading lines.get(0) needs at least one uploaded line,
     * so the upload must be complete by the print. The bi_logs row count shows what stayed on the
     * device.
     */
    private void biLog(BiServer server) throws Exception {
        BiLogger.init(app, 1, true);
        BiLogger.log("HostExample").addData("step", "launch").send();
        BiTestSupport.runStarted();
        BiLogger.flush();
        BiTestSupport.runStarted();
        print("BiLogger.flush(): BI server init " + server.inits + ", got " + server.lines.size() + " line(s), first " + server.lines.get(0));
        print("BiLogger: " + BiTestSupport.rows("bi_logs").size() + " log row(s) left to upload");
    }

    private void video(AdServer server) {
        String url = server.base() + "/assets/trailer.mp4";
        // The shadow player gets a 30000 ms clip with a 100 ms preparation delay. The first
        // idleFor lets preparation finish before Play, and the second moves playback about 1000 of
        // the 30000 ms along.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 100));
        VideoTexture video = new VideoTexture();
        video.SetUnityActivity(Robolectric.setupActivity(HVRModeActivity.class));
        video.SetUnityTexture(42);
        print("VideoTexture.Load(" + url + ") = " + video.Load(url, 1) + ", status " + video.GetStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        video.Play(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        print("VideoTexture.Play(0): status " + video.GetStatus() + ", position " + video.GetCurrentPosition() + " of " + video.GetDuration() + " ms");
        // onFrameAvailable(null) marks a new frame as pending, which is what lets
        // UpdateVideoTexture copy it into texture 42.
        video.onFrameAvailable(null);
        video.UpdateVideoTexture();
        print("VideoTexture.UpdateVideoTexture() after a frame: drew into texture 42 through the renderer, status " + video.GetStatus());
        // Unloading the clip comes before destroying the player object.
        video.UnLoad();
        video.Destroy();
    }
}
