/*
 * Wraps android.util.Log so that every message goes out under the fixed HeartRateApplication tag,
 * with the caller's tag put in front of the text. Verbose and debug output depend only on a system
 * property. Info, warning and error also print while a runtime switch, on by default, stays set.
 */
package com.oplus.heartrate.detect.utils;

import android.os.SystemProperties;
import android.util.Log;

public class OplusLog {
    /**
     * Read once when the class initialises, so later changes to the property are not seen by this
     * process.
     */
    public static final boolean IS_LOG_ON =
            SystemProperties.getBoolean("persist.sys.assert.panic", false);

    private static String TAG = "HeartRateApplication";

    private static boolean sRomUpdateLogOn = true;

    public OplusLog() {
    }


    /**
     * Affects only i, w and both e overloads.
     */
    public static void setRomUpdateLog(boolean enable) {
        sRomUpdateLogOn = enable;
    }


    public static void v(String tag, String msg) {
        if (IS_LOG_ON) {
            Log.v(TAG, tag + ": " + msg);
        }
    }


    public static void d(String tag, String msg) {
        if (IS_LOG_ON) {
            Log.d(TAG, tag + ": " + msg);
        }
    }


    public static void i(String tag, String msg) {
        if (IS_LOG_ON || sRomUpdateLogOn) {
            Log.i(TAG, tag + ": " + msg);
        }
    }


    public static void w(String tag, String msg) {
        if (IS_LOG_ON || sRomUpdateLogOn) {
            Log.w(TAG, tag + ": " + msg);
        }
    }


    public static void e(String tag, String msg) {
        if (IS_LOG_ON || sRomUpdateLogOn) {
            // Error lines join tag and message with ':' and no space, e.g. "Foo:bad" rather than
            // "Foo: bad".
            Log.e(TAG, tag + ":" + msg);
        }
    }


    public static void e(String tag, String msg, Throwable tr) {
        if (IS_LOG_ON || sRomUpdateLogOn) {
            Log.e(TAG, tag + ":" + msg, tr);
        }
    }
}
