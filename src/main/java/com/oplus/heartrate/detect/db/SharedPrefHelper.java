/*
 * Process-wide singleton over the heart_rate_info preferences file. init creates it once, and
 * getHelper returns it, or null before init. It adds the key that records whether the user agreed.
 */
package com.oplus.heartrate.detect.db;

import android.content.Context;

/**
 * 本地记录SP帮助类
 */
public class SharedPrefHelper extends AbstractSharePref {
    /**
     * SP_NAME_HEART_RATE_INFO
     */
    public static final String SP_NAME_HEART_RATE_INFO = "heart_rate_info";

    private static volatile SharedPrefHelper sHelper = null;

    private SharedPrefHelper(Context context) {
        super(context);
    }

    /**
     * 初始化SharedPrefHelper
     *
     * @param context 目标对象
     */
    public static void init(Context context) {
        // Only the first context passed is kept; later calls return without effect.
        if (sHelper == null) {
            synchronized (SharedPrefHelper.class) {
                if (sHelper == null) {
                    sHelper = new SharedPrefHelper(context);
                }
            }
        }
    }

    /**
     * 获取 SharedPrefHelper
     *
     * @return 返回 SharedPrefHelper
     */
    public static SharedPrefHelper getHelper() {
        return sHelper;
    }

    /**
     *  用户是否同意标志
     */
    public static final String USER_AGREE = "user_agree";

}
