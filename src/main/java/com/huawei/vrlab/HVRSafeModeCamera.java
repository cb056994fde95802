/*
 * Manages one camera preview for safe mode. openSafeModeCamera opens the default camera, records
 * its preview size and routes frames into an offscreen SurfaceTexture; the first frame sets the
 * ready flag. closeSafeModeCamera releases everything, clears the flag and resets the size to -1.
 * Callers poll the open status, the ready flag and the size getters between those two calls.
 */
package com.huawei.vrlab;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the back camera for the safe mode and previews it into a SurfaceTexture.
 */
public class HVRSafeModeCamera {
    private static final String TAG = "HVRSafeModeCamera";
    private Camera mCamera = null;
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Volatile so that a write made in the preview callback is seen by readers on other threads.
     */
    private volatile boolean mCameraDataReady = false;
    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;

    public boolean openSafeModeCamera() {
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                Log.e(TAG, "no back camera");
                return false;
            }
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            // The preview needs a target texture before startPreview can run and preview callbacks
            // can arrive.
            mSurfaceTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera camera) {
                    mCameraDataReady = true;
                }
            });
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Releases whatever was opened before the failure and resets the fields, so a later
            // open starts from the initial state.
            closeSafeModeCamera();
            return false;
        }
    }

    public void closeSafeModeCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame callback runs
            // against a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCameraDataReady = false;
        mPreviewWidth = -1;
        mPreviewHeight = -1;
    }

    public boolean getOpeningCameraStatus() {
        return mCamera != null;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public boolean isCameraDataReady() {
        return mCameraDataReady;
    }
}
