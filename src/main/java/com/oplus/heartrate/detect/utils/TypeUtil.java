/*
 * Maps heart-rate result type names to display data: a localised name, a tips string and two
 * drawable ids. At class load a static block fills one map with the eight types, reading strings
 * through the application context, so the map's strings are fixed at that moment. getResIdByName
 * looks the name up in that map. getShowName and getShowTips read the resources again on each call
 * through their own switch statements. All three fall back to the normal type for an empty or null
 * name.
 */
package com.oplus.heartrate.detect.utils;

import android.text.TextUtils;

import com.oplus.heartrate.detect.HeartRateApplication;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.bean.HeartRateType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * normal--正常
 * walk--步行、走路
 * sport--剧烈运动、快速心率
 * rest--安静、静息心率
 */
public class TypeUtil {
    /**
     * Filled only by the static block and never changed afterwards by this class; its keys are the
     * TYPE_NAME_ constants.
     */
    private static final Map<String, HeartRateType> mHeartRateType = new HashMap<>();

    public static final String TYPE_NAME_NORMAL = "normal";
    public static final String TYPE_NAME_WALK = "walk";
    public static final String TYPE_NAME_SPORT = "sport";
    public static final String TYPE_NAME_REST = "rest";
    /**
     * The last four names are used as they stand; unlike the first four, they have no tips text
     * anywhere in this class.
     */
    public static final String TYPE_NAME_PRXD = "prxd";
    public static final String TYPE_NAME_GDYL = "gdyl";
    public static final String TYPE_NAME_YQMM = "yqmm";
    public static final String TYPE_NAME_ZZNM = "zznm";

    public static final String TAG = "TypeUtil";

    static {
        // Each entry repeats its key inside the HeartRateType and adds a name string, a tips
        // string and two drawable ids.
        mHeartRateType.put(TYPE_NAME_NORMAL, new HeartRateType(TYPE_NAME_NORMAL, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal), HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal_tips), R.drawable.icon_normal, R.drawable.icon_normal_item));
        mHeartRateType.put(TYPE_NAME_WALK, new HeartRateType(TYPE_NAME_WALK, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_walk), HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_walk_tips), R.drawable.icon_walk, R.drawable.icon_walk_item));
        mHeartRateType.put(TYPE_NAME_SPORT, new HeartRateType(TYPE_NAME_SPORT, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_sport), HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_sport_tips), R.drawable.icon_sport, R.drawable.icon_sport_item));
        mHeartRateType.put(TYPE_NAME_REST, new HeartRateType(TYPE_NAME_REST, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_rest), HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_rest_tips), R.drawable.icon_rest, R.drawable.icon_rest_item));
        // This entry and the next three store an empty tips string, which matches what getShowTips
        // returns for them.
        mHeartRateType.put(TYPE_NAME_PRXD, new HeartRateType(TYPE_NAME_PRXD, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_prxd), "", R.drawable.icon_prxd, R.drawable.icon_prxd_item));
        mHeartRateType.put(TYPE_NAME_GDYL, new HeartRateType(TYPE_NAME_GDYL, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_gdyl), "", R.drawable.icon_gdyl, R.drawable.icon_gdyl_item));
        mHeartRateType.put(TYPE_NAME_YQMM, new HeartRateType(TYPE_NAME_YQMM, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_yqmm), "", R.drawable.icon_yqmm, R.drawable.icon_yqmm_item));
        mHeartRateType.put(TYPE_NAME_ZZNM, new HeartRateType(TYPE_NAME_ZZNM, HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_zznm), "", R.drawable.icon_zznm, R.drawable.icon_zznm_item));
    }

    public static Map<String, HeartRateType> getMap() {
        // Returns a read-only view over the live map, not a copy, so callers can read every type
        // but cannot add or remove any.
        return Collections.unmodifiableMap(mHeartRateType);
    }

    public static int getResIdByName(String name) {
        // TextUtils.isEmpty treats null and "" alike, so both get the normal item icon.
        if (TextUtils.isEmpty(name)) {
            return R.drawable.icon_normal_item;
        }

        HeartRateType heartRateType = mHeartRateType.get(name);
        // An unknown name, e.g. "run", also falls back to the normal item icon instead of
        // returning 0.
        if (heartRateType == null) {
            return R.drawable.icon_normal_item;
        }
        return heartRateType.itemResId;
    }

    public static String getShowName(String name) {
        if (TextUtils.isEmpty(name)) {
            return HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal);
        }

        // Starts from the normal name so that an unrecognised value such as "run" still shows a
        // label; the normal case below assigns the same string again.
        String showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal);
        // The empty check above also keeps null out of this String switch, which would otherwise
        // throw NullPointerException.
        switch (name) {
            case TYPE_NAME_NORMAL:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal);
                break;
            case TYPE_NAME_WALK:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_walk);
                break;
            case TYPE_NAME_SPORT:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_sport);
                break;
            case TYPE_NAME_REST:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_rest);
                break;
            case TYPE_NAME_PRXD:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_prxd);
                break;
            case TYPE_NAME_GDYL:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_gdyl);
                break;
            case TYPE_NAME_YQMM:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_yqmm);
                break;
            case TYPE_NAME_ZZNM:
                showName = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_zznm);
                break;
            default:
                break;
        }
        return showName;
    }

    public static String getShowTips(String name) {
        if (TextUtils.isEmpty(name)) {
            return HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal_tips);
        }

        // Unlike getShowName, the default here is an empty string, so both unknown names and the
        // four types without tips return ""; only empty or null input gets the normal tips.
        String showTips = "";
        switch (name) {
            case TYPE_NAME_NORMAL:
                showTips = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_normal_tips);
                break;

            case TYPE_NAME_WALK:
                showTips = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_walk_tips);
                break;
            case TYPE_NAME_SPORT:
                showTips = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_sport_tips);
                break;
            case TYPE_NAME_REST:
                showTips = HeartRateApplication.getContext().getResources().getString(R.string.heart_rate_result_type_rest_tips);
                break;
            case TYPE_NAME_PRXD:
                //暂时没有相关提示信息
                break;
            case TYPE_NAME_GDYL:
                //暂时没有相关提示信息
                break;
            case TYPE_NAME_YQMM:
                //暂时没有相关提示信息
                break;
            case TYPE_NAME_ZZNM:
                //暂时没有相关提示信息
                break;
        }
        return showTips;
    }
}
