package com.garberex.appcompat.util;

import android.os.Build;
import android.view.View;

/**
 * Helpers for the system's force dark mode.
 */
public class COUIDarkModeUtil {

    private COUIDarkModeUtil() {
    }

    /**
     * Lets force dark recolour the view or keeps it from doing so. Has no effect before Android 10,
     * which has no force dark.
     */
    public static void setForceDarkAllow(View view, boolean allow) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allow);
        }
    }
}
