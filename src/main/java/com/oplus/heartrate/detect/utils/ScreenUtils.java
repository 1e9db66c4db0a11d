package com.oplus.heartrate.detect.utils;

import android.content.Context;

import com.oplus.heartrate.detect.R;

public class ScreenUtils {

    /**
     * The system status bar height in pixels, or the app's own dimen when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
    }
}
