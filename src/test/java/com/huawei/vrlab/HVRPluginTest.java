/*
 * Exercises HVRPlugin's static entry points. The alert box is expected to show only when called
 * off the main thread, and to return only after its dialog has closed three seconds of looper time
 * later. The safe-mode camera is opened on a shadow back camera and inspected through its private
 * fields. The language codes are checked for several default locales. After each test the locale
 * is restored and the camera closed, so a failing test cannot leave the camera open for the next
 * one.
 */
package com.huawei.vrlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class HVRPluginTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        HVRPlugin.CloseSafeModeCamera();
    }

    @Test
    public void alertBoxShowsTheTextForThreeSecondsOnlyOffALooperThread() throws Exception {
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        // On the main thread the call is expected to show nothing, hence the null latest dialog.
        HVRPlugin.AlertBox(activity, "refused on the main thread");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A plain thread without a Looper plays the game's thread. waitFor keeps idling the main
        // looper so the dialog posted there can appear.
        Thread game = new Thread(() -> HVRPlugin.AlertBox(activity, "Connect the headset"));
        game.start();
        Device.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect the headset", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        // Advancing the main looper's clock by three seconds runs the dismissal. The worker should
        // then return well within the 5000 ms join.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.join(5000);
        assertFalse(game.isAlive());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void safeModeCameraReportsItsPreviewUntilClosed() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so there is a camera to open. Before it is
        // opened, the size getters give -1.
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(-1, HVRPlugin.GetSafeModeCameraWidth());

        assertTrue(HVRPlugin.OpenSafeModeCamera());
        assertTrue(HVRPlugin.GetOpeningCameraStatus());
        assertTrue(HVRPlugin.GetSafeModeCameraWidth() > 0);
        assertTrue(HVRPlugin.GetSafeModeCameraHeight() > 0);
        // The camera only counts as ready once the first preview frame arrives; the 16-byte frame
        // below supplies it.
        assertFalse(HVRPlugin.IsSafeModeCameraReady());
        // These reflective reads depend on the field names mSafeModeCamera and mCamera. Renaming
        // either field breaks the test.
        HVRSafeModeCamera safeMode = ReflectionHelpers.getStaticField(HVRPlugin.class, "mSafeModeCamera");
        Camera camera = ReflectionHelpers.getField(safeMode, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        assertTrue(HVRPlugin.IsSafeModeCameraReady());

        HVRPlugin.CloseSafeModeCamera();
        // Closing should release the shadow camera and return the status, the ready flag and the
        // sizes to false, false and -1.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(HVRPlugin.GetOpeningCameraStatus());
        assertFalse(HVRPlugin.IsSafeModeCameraReady());
        assertEquals(-1, HVRPlugin.GetSafeModeCameraHeight());
    }

    @Test
    public void languageCodesAndSafeModePlugin() {
        // mSafeModeNative is read directly as a field, and it is expected to be set once
        // InitSafeModePlugin has run.
        HVRPlugin.InitSafeModePlugin();
        assertNotNull(HVRPlugin.mSafeModeNative);

        // Expected codes: en_US gives 0, zh_CN gives 1, and both zh_TW and zh_HK give 2.
        // isLanguageZh is true for zh_CN but false for zh_TW.
        Locale.setDefault(Locale.US);
        assertEquals(0, HVRPlugin.GetLanguage());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(1, HVRPlugin.GetLanguage());
        assertTrue(HVRPlugin.isLanguageZh());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals(2, HVRPlugin.GetLanguage());
        assertFalse(HVRPlugin.isLanguageZh());
        Locale.setDefault(new Locale("zh", "HK"));
        assertEquals(2, HVRPlugin.GetLanguage());
    }
}
