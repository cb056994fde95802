/*
 * Gates the library's Android logging: a flag read once by reflection when the class loads, or the
 * platform's loggability setting for the VrBi tag, decides whether each message reaches Log.
 */
package com.htc.vr.bilog;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.lang.reflect.Field;

class DebugLog {
    /** static log tag */
    private static final String TAG = "[VrBi][v" + BiLogger.VERSION + "][DebugLog]";

    /** switch to control log enable by reading the HTC debug flag */
    @VisibleForTesting
    private static boolean LOG_FLAG = loadLogFlag();

    /**
     * A missing class or field, or any reflection, security, argument or linkage failure, is
     * logged and leaves the result false, so output then rests only on Log.isLoggable.
     */
    @VisibleForTesting
    private static boolean loadLogFlag() {
        boolean returnVal = false;
        try {
            Class<?> htcwrapperhtcdebugflag_class = Class.forName("com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag");
            Field htcwrapperhtcdebugflag_flag_field =
                htcwrapperhtcdebugflag_class.getDeclaredField("Htc_DEBUG_flag");
            returnVal = htcwrapperhtcdebugflag_flag_field.getBoolean(null);
            Log.i(TAG, "Debug flag: "+ returnVal);
        } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to load debug flag", e);
        } catch (LinkageError le) {
            Log.e(TAG, "Unable to load debug flag", le);
        }
        return returnVal;
    }

    static void d(String tag, String log) {
        // Loggability is checked on the shared VrBi tag, not on the caller's tag, so one setting
        // governs every class's output.
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.DEBUG)) {
            Log.d(tag, log);
        }
    }

    static void e(String tag, String log) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)) {
            Log.e(tag, log);
        }
    }

    static void e(String tag, String log, Exception ex) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)) {
            Log.e(tag, log, ex);
        }
    }
}
