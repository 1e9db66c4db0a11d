/*
 * Reports statistics events through OplusTrack under the hr_report log tag, always using the
 * application context. onCommon forwards a map built by the caller, while the two report helpers
 * each build a one-entry map: launcher events carry an int under "type", and save events carry a
 * type name under "name".
 */
package com.oplus.heartrate.detect.utils;

import android.util.ArrayMap;

import com.oplus.heartrate.detect.HeartRateApplication;
import com.oplus.statistics.OplusTrack;

import java.util.Map;

public class OplusTrackUtil {

    private static String LOG_TAG = "hr_report";

    private static String TAG = "OplusTrackUtil";
    private static String event_launcher = "launcher";
    private static String event_data_save = "save_type";
    private static String key = "type";
    private static String name = "name";

    public static void onCommon(String eventID, Map<String, String> map) {
        OplusTrack.onCommon(HeartRateApplication.getContext(), LOG_TAG, eventID, map);
    }

    public static void onLauncherReport(int value) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The int is stored as decimal text, e.g. 3 becomes "3".
        map.put(key, String.valueOf(value));
        OplusTrack.onCommon(HeartRateApplication.getContext(), LOG_TAG, event_launcher, map);
    }

    public static void onDataSaveReport(String typeName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(name, typeName);
        OplusTrack.onCommon(HeartRateApplication.getContext(), LOG_TAG, event_data_save, map);
    }

}
