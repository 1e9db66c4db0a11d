/*
 * Stand-in for the analytics service's client, which can't be had here: it sends nothing and
 * writes each event to the log as one line with its tag, event id and values.
 */
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {
    public static final String TAG = "OplusTrack";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void onCommon(Context context, String tag, String eventId, Map<String, String> map) {
        Log.i(TAG, "onCommon tag=" + tag + " eventId=" + eventId + " map=" + map);
    }
}
