/*
 * Sets windows up edge to edge and measures the system bars. setStatusBarTransparentAndBlackFont
 * lays content under transparent status and navigation bars, then picks light or dark bar icons
 * from boolean resources and night mode. getStatusBarView builds a black filler view as tall as
 * the status bar. The other methods read the navigation bar height, a theme colour attribute and
 * an immersive-theme flag.
 */
package com.oplus.heartrate.detect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oplus.heartrate.detect.R;

public class StatusBarUtil {

    public static void setStatusBarTransparentAndBlackFont(Activity activity) {
        Window window = activity.getWindow();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Replaces any earlier system UI flags with the fullscreen-layout flag alone; the later
        // steps OR their flags onto this value.
        window.getDecorView().setSystemUiVisibility(flag);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);

        boolean isNavigationLight = activity.getResources().getBoolean(R.bool.is_navigation_light);
        boolean isStatusWhite = activity.getResources().getBoolean(R.bool.is_status_white);

        View decor = activity.getWindow().getDecorView();
        // The window draws the bar backgrounds only with this flag, so it is what lets the
        // transparent colours set above take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (!isStatusWhite) {
            // A light status bar gives dark icons; it is picked when is_status_white is false.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (isNavigationLight) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        Configuration configuration = activity.getResources().getConfiguration();
        // Night mode clears the dark status icon flag whatever is_status_white says, and leaves
        // the navigation bar flag untouched.
        if (Configuration.UI_MODE_NIGHT_YES == (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static View getStatusBarView(Context context) {
        int result = 0;
        // Prefers the platform status_bar_height dimen (found when id > 0) and falls back to the
        // app's own dimen, truncated to int.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = (int) context.getResources().getDimension(R.dimen.status_bar_height);
        }
        ImageView img = new ImageView(context);
        // A colour resource read as a drawable gives a solid black fill.
        Drawable drawable = context.getResources().getDrawable(R.color.black);
        img.setBackground(drawable);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, result);
        img.setLayoutParams(layoutParams);
        return img;
    }

    public static int getNavBarHeight(Context context) {
        // Same lookup order as getStatusBarView: platform dimen first, then the app dimen as a
        // fallback.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) context.getResources().getDimension(R.dimen.navigation_bar_height);
    }

    public static int getAttrColor(Context context, int resId, int defValue) {
        final int[] attrs = new int[1];
        attrs[0] = resId;

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // defValue comes back when the current theme does not define the attribute.
        final int color = ta.getColor(0, defValue);
        // recycle must follow the read, because the TypedArray must not be used after it is
        // returned to the pool.
        ta.recycle();

        return color;
    }

    public static boolean getImmersiveTheme(Context context) {
        return context.getResources().getBoolean(R.bool.is_immersive_theme);
    }

}
