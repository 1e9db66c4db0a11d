package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import coui.support.appcompat.R;

/**
 * Sizes of the bottom panel, in pixels.
 */
public class COUIPanelMultiWindowUtils {

    private COUIPanelMultiWindowUtils() {
    }

    /**
     * Returns the height the panel may take: the window height less the status bar height. The
     * window height comes from {@code configuration} when one is given, else from the display
     * metrics of the context's resources.
     */
    public static int getPanelMaxHeight(Context context, Configuration configuration) {
        Resources resources = context.getResources();
        int windowHeight;
        if (configuration != null) {
            windowHeight = (int) (configuration.screenHeightDp
                    * resources.getDisplayMetrics().density + 0.5f);
        } else {
            windowHeight = resources.getDisplayMetrics().heightPixels;
        }
        return Math.max(0, windowHeight - getStatusBarHeight(context));
    }

    /**
     * The system's status bar height, or this library's default when the system does not name one.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            return resources.getDimensionPixelSize(id);
        }
        return resources.getDimensionPixelSize(R.dimen.coui_panel_default_status_bar_height);
    }
}
