/*
 * Holds one shared set of control settings for the process, reached through getInstance, which
 * builds the object on the first call and hands back that same object afterwards. Nearly every
 * public method just stores or returns one field, so a value set through one caller is seen by
 * every other caller. The two listener setters only keep references for later use. isDBExisted is
 * the only method with logic: it inspects the generated R.raw class by reflection.
 */
package com.draterex.dd_control_manager;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ControlManager {
    private static final String TAG = "DDControlManager";
    /**
     * The single instance. It is created lazily by getInstance and is never reset in this class.
     */
    private static ControlManager sControlManager = null;

    //for data collecting
    private ArrayList<float []> mSensorData = new ArrayList<float []>();
    private boolean mIsCollecting = false;
    private long mTimestampOffset = 0;
    private int mTouchButtonClick = 0;
    private long mMinimumTouchInterval = 100;
    private long mPauseInterval = 200;
    private Context mContext = null;
    private int mEventMonitorCount = 0;
    private int mEventMonitorCountMax = 0;
    private int mEventMonitorCountOrg = 0;
    public static final double ROTATION_THRESHOLD = 0.5;
    private double mRotationThreshold = ROTATION_THRESHOLD;
    private boolean mContinuousRecognizeEnabled = false;
    private boolean mIsDetectingStart = false;
    /**
     * The three bucket ranges meet end to end: 0 to 1, 1 to 2, and 2 up to Double.MAX_VALUE. Each
     * inner bound is therefore shared by two neighbouring buckets.
     */
    private double bucket0_lowerBound = 0;
    private double bucket0_upperBound = 1;
    private double bucket1_lowerBound = 1;
    private double bucket1_upperBound = 2;
    private double bucket2_lowerBound = 2;
    private double bucket2_upperBound = Double.MAX_VALUE;

    /**
     * These float literals widen to double, so each field holds the nearest float value rather
     * than the decimal. For example, 0.7f is stored as about 0.699999988.
     */
    private double bucket0_divider = 0.7f;
    private double bucket1_divider = 0.5f;

    private double bucket0_threshold = 0.1f;
    private double bucket1_threshold = 0.3f;
    private double bucket2_threshold = 0.5f;

    private int bucket0_intervalCountDiff = 2;
    private int bucket1_intervalCountDiff = 1;
    private int bucket2_intervalCountDiff = 0;

    private int mTriggerStartButton = 1;
    private boolean mTriggerStartIsTouch = false;
    private int mTriggerEndButton = -1;
    private boolean mTriggerEndIsTouch = false;
    private HashMap<Integer, Integer> mDataBucket = new HashMap<Integer, Integer>();
    private boolean mAllowTouchpadClick = false;
    private long mTouchPadTolerance = 0;
    private long mTouchPadReleaseMoment = 0;

    private CallbackListener mCallbackListener;
    private ControlListener mControlListener;

    private ServiceConnection serviceConnection;

    /**
     * Scans the generated R.raw resource fields by reflection and reports true once any field name
     * starts with "draterex_"; every field name scanned is logged along the way.
     */
    public boolean isDBExisted() {
        boolean result = false;
        // getFields returns only public fields. With the raw class shown, whose only field is
        // dummy, the loop logs dummy and the method returns false.
        Field[] fields=R.raw.class.getFields();
        for(int count=0; count < fields.length; count++){
            Log.i(TAG, fields[count].getName());
            if (fields[count].getName().startsWith("draterex_")) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setTriggerStartButton(int index) {
        mTriggerStartButton = index;
    }

    public void setTriggerEndButton(int index) {
        mTriggerEndButton = index;
    }

    public void setTriggerStartIsTouch(boolean isTouch) {
        mTriggerStartIsTouch = isTouch;
    }

    /**
     * Sets the touch flag for the end trigger, the counterpart of setTriggerStartIsTouch.
     */
    public void setmTriggerEndIsTouch(boolean isTouch) {
        mTriggerEndIsTouch = isTouch;
    }


    public void setMinimumTouchInterval(long interval)
    {
        mMinimumTouchInterval = interval;
    }

    public long getMinimumTouchInterval()
    {
        return mMinimumTouchInterval;
    }

    public void setUpdateListener(ControlListener listener) {
        mControlListener = listener;
    }

    public void setUpdateCallbackListener(CallbackListener listener) {
        mCallbackListener = listener;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an object.
     */
    private ControlManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * their context argument.
     */
    public static ControlManager getInstance(Context context) {
        if (sControlManager == null) {
            sControlManager = new ControlManager(context);
        }
        return sControlManager;
    }

    public void setPauseInterval(long interval) {
        mPauseInterval = interval;
    }

    public long getPauseInterval() {
        return mPauseInterval;
    }

    /**
     * Writes mRotationThreshold, the same field that getRotationThreshold reads. That field starts
     * at ROTATION_THRESHOLD, which is 0.5.
     */
    public void setPauseDetectThreshold(double threshold) {
        mRotationThreshold = threshold;
    }

    public double getRotationThreshold() {
        return mRotationThreshold;
    }

    public void setContinuousRecognizeEnabled (boolean enabled) {
        mContinuousRecognizeEnabled = enabled;
    }

    public boolean isContinuousRecognizeEnabled() {
        return mContinuousRecognizeEnabled;
    }

    public void setAllowTouchpadClick(boolean allow) {
        mAllowTouchpadClick = allow;
    }

    public boolean isAllowTouchpadClick() {
        return mAllowTouchpadClick;
    }

    /**
     * The tolerance is taken in milliseconds, as the parameter name states, and
     * getTouchPadTolerance returns it unchanged.
     */
    public void setTouchPadTolerance(long timeInMillis) {
        mTouchPadTolerance = timeInMillis;
    }

    public long getTouchPadTolerance() {
        return mTouchPadTolerance;
    }

}
