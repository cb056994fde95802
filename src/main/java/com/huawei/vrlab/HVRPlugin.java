/*
 * Static entry points that hold one shared safe-mode camera object and a native helper, and that
 * report the device language. Each camera getter delegates to mSafeModeCamera when it is set and
 * otherwise returns a fallback of false or -1. Callers can therefore poll before
 * OpenSafeModeCamera or after CloseSafeModeCamera without a null check.
 */
package com.huawei.vrlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class HVRPlugin {
    private static final String TAG = "HVRPlugin";
    private static HVRSafeModeCamera mSafeModeCamera = null;
    public static HVRSafeModeNative mSafeModeNative = null;

    public static void AlertBox(Activity activity, String text) {
        // A thread that already has a Looper, such as the main thread, gets no dialog and the call
        // returns at once.
        if (Looper.myLooper() != null) {
            Log.e("AlertBox", "Looper is already used, cancel to display AlertBox");
            return;
        }
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(text).create();
        dialog.show();
        // A Handler built with no arguments binds to the Looper just prepared on this thread, so
        // the dismissal runs inside the loop below.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                if (looper != null) {
                    looper.quit();
                }
            }
        }, 3000);
        // Blocks the calling thread until the delayed runnable quits the loop, about 3000 ms after
        // the dialog is shown.
        Looper.loop();
    }

    public static void InitSafeModePlugin() {
        try {
            // If construction throws, the assignment never happens and the field keeps its
            // previous value, null on the first call.
            mSafeModeNative = new HVRSafeModeNative();
        } catch (Exception e) {
            Log.e(TAG, "loadLibrary failed");
            e.printStackTrace();
        }
    }

    public static boolean OpenSafeModeCamera() {
        // Each call creates a new instance and replaces the shared reference.
        mSafeModeCamera = new HVRSafeModeCamera();
        if (mSafeModeCamera != null) {
            return mSafeModeCamera.openSafeModeCamera();
        }
        return false;
    }

    public static void CloseSafeModeCamera() {
        if (mSafeModeCamera != null) {
            mSafeModeCamera.closeSafeModeCamera();
            // Clearing the reference sends the getters back to their fallback values.
            mSafeModeCamera = null;
        }
    }

    public static boolean GetOpeningCameraStatus() {
        if (mSafeModeCamera != null) {
            return mSafeModeCamera.getOpeningCameraStatus();
        }
        return false;
    }

    public static int GetSafeModeCameraWidth() {
        if (mSafeModeCamera != null) {
            return mSafeModeCamera.getPreviewWidth();
        }
        return -1;
    }

    public static int GetSafeModeCameraHeight() {
        if (mSafeModeCamera != null) {
            return mSafeModeCamera.getPreviewHeight();
        }
        return -1;
    }

    public static boolean IsSafeModeCameraReady() {
        if (mSafeModeCamera != null) {
            return mSafeModeCamera.isCameraDataReady();
        }
        return false;
    }

    public static boolean isLanguageZh() {
        return Locale.getDefault().toString().contains("zh_CN");
    }

    /**
     * Trace: zh_CN gives 1, zh_TW or zh_HK gives 2, and en_US gives 0. zh_CN is tested first, and
     * contains() also matches longer forms that include it.
     */
    public static int GetLanguage() {
        String lgType = Locale.getDefault().toString();
        if (lgType.contains("zh_CN")) {
            return 1;
        }
        if (lgType.contains("zh_HK") || lgType.contains("zh_TW")) {
            return 2;
        }
        return 0;
    }
}
