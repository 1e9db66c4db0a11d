package com.oplus.anim;

import android.util.Log;

/**
 * Logging of the animation package.
 */
public class L {
    public static final String TAG = "OplusAnim";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
