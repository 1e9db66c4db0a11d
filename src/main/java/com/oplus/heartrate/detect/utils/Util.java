/*
 * Static helpers shared across the app. getDisplay caches the real screen size in static fields,
 * the brightness methods read and write the system brightness settings, and setAlpha and
 * reverseColor tint a view by giving it a hardware layer whose paint carries a color matrix. The
 * highlight path runs through highlightControl: it records the requested state in sHighlightEnable
 * under the class lock, sends the matching transaction to SurfaceFlinger, then writes the same
 * state to the HBM sysfs nodes. The other shared state is the cached screen size, the cached
 * SurfaceFlinger binder and the saved color mode.
 */
package com.oplus.heartrate.detect.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;

public class Util {

    public static final String TAG = "Util";
    /**
     * Stays 0 until getDisplay succeeds. getRealMetrics reports the full display size, so these
     * can be larger than the app window.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;
    private static final int COLOR_MODE_NORMAL = 0;
    private static final int COLOR_MODE_NONE = -1;
    private static final int COLOR_MODE_SOFT = 1;
    /**
     * Color mode read when colorModeControl is switched on, kept so the off call knows whether to
     * restore soft mode. It is COLOR_MODE_NONE when the setting is missing or unreadable.
     */
    private static int sColorMode = COLOR_MODE_NONE;

    private static final String KEY_OPPO_COLOR_MODE = "oppo_color_mode";

    /**
     * Returns without changes when the context is null or has no display, so callers then see the
     * previous values or zeros.
     */
    public static void getDisplay(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context.getDisplay() == null) {
            return;
        }
        context.getDisplay().getRealMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        OplusLog.d(TAG, "mScreenWidth = " + mScreenWidth + ",mScreenHeight = " + mScreenHeight);
    }

    /**
     * Not a pure read: when brightness mode is automatic, it first switches the system to manual
     * and then reads the level. Returns -1 when the level cannot be read. A missing mode setting
     * is only logged, and the read still goes ahead.
     */
    public static int getScreenBrightness(Context context) {
        /*auto to manual*/
        try {
            if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ==
                    Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        int nowBrightnessValue = -1;
        try {
            nowBrightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            OplusLog.d(TAG, "getScreenBrightness brightness = " + nowBrightnessValue);
        } catch (Exception e) {
            e.printStackTrace();
            OplusLog.d(TAG, "getScreenBrightness exception = " + e.toString());
        }
        return nowBrightnessValue;
    }

    /**
     * Mode is forced to manual before writing, as in getScreenBrightness. The level is written as
     * given, with no range check, and a failing write is not caught here.
     */
    public static void setScreenBrightness(Context context, int brightness) {
        /*auto to manual*/
        try {
            if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ==
                    Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                OplusLog.d(TAG, "setScreenBrightness brightness change mode from automatic to manual");
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        OplusLog.d(TAG, "setScreenBrightness brightness = " + brightness);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Falls back to manual when the setting is missing or cannot be read, so any read failure
     * looks like manual mode to the caller.
     */
    public static int getScreenBrightnessMode(Context context) {
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        return brightnessMode;
    }

    /**
     * Values other than the manual and automatic constants are ignored, and write failures are
     * swallowed, so callers get no sign that the mode did not change.
     */
    public static void setScreenBrightnessMode(Context context, int brightnessMode) {
        if (brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL &&
                brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    brightnessMode);
        } catch (Exception e) {
        }
    }

    public static void setAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        // The matrix adds alpha*255 to each of red, green and blue and leaves alpha alone, so this
        // lightens the view rather than fading it. With alpha 0.2 the offset is 51, so a channel
        // of 100 becomes 151; results are clamped at 255.
        alpha = alpha * 255;
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, alpha,
                0, 1, 0, 0, alpha,
                0, 0, 1, 0, alpha,
                0, 0, 0, 1, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The filter only takes effect through the layer paint, so the view is rendered into a
        // hardware layer; any earlier layer type and paint are replaced.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static void reverseColor(View view) {
        // Full inversion: each color channel becomes 255 minus itself.
        reverseColor(view, 1);
    }

    public static void reverseColor(View view, float level) {
        if (view == null) {
            return;
        }
        // Each channel becomes level*255 minus the channel. With level = 1, a value of 40 becomes
        // 215, a full inversion; alpha is unchanged.
        level = level * 255;
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                -1, 0, 0, 0, level,
                0, -1, 0, 0, level,
                0, 0, -1, 0, level,
                0, 0, 0, 1, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static boolean isRtl(Resources resources)  {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getDayTime(long day)  {
        // A new formatter is built on each call because a SimpleDateFormat instance is not
        // thread-safe. It uses the default locale and time zone; the argument is epoch
        // milliseconds and the result has minute precision.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(day);
    }

    public static String getMonthTime(long day) {
        // Same formatting as getDayTime but only year and month, so any two times in the same
        // month give equal strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        return df.format(day);
    }

    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so an undefined night mode counts as not
        // night.
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return Configuration.UI_MODE_NIGHT_YES == nightModeFlags;
    }

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 3 dp at density 2.75 gives 8.25, returned as 8.
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }

    private static final String HBM_SYSFS_PATH = "/sys/kernel/oppo_display/hbm";

    private static final String HBM_SYSFS_PATH2 = "/sys/kernel/oppo_display/dimlayer_hbm";

    private static final int CODE_CONTROL_SF_FP_HIGHLIGHT = 20005;

    private static final int DATA_CODE_ENABLE_SF_FP_HIGHLIGHT = 0;
    private static final int DATA_CODE_DISABLE_SF_FP_HIGHLIGHT = 1;

    /**
     * Looked up on first use and kept. It stays null if the service is not found, and the lookup
     * is tried again on the next call.
     */
    private static IBinder sSurfaceFlinger = null;
    /**
     * Last state requested through highlightControl, not a state confirmed by the display; starts
     * false.
     */
    private static volatile boolean sHighlightEnable = false;

    public static synchronized boolean isHighlightEnable() {
        return sHighlightEnable;
    }

    public static synchronized void setHighlightEnable(boolean enable) {
        sHighlightEnable = enable;
    }

    public static synchronized void highlightControl(Context context, boolean enable, String reason) {
        // Repeated requests for the current state do nothing, so neither SurfaceFlinger nor the
        // nodes see duplicates. This holds only while every change goes through here, since
        // setHighlightEnable can move the flag on its own.
        if (isHighlightEnable() == enable) {
            return;
        }
        // The flag is updated before either write, and both writes catch their own failures, so it
        // records the request even when nothing on the device changed.
        setHighlightEnable(enable);
        OplusLog.d(TAG, "highlightControl, enable=" + enable + " , reason=" + reason);
        talkToSurfaceFlingerForHighlight(enable);

        hbmControl(enable);
    }

    public static void hbmControl(boolean enable) {
        // Writes "1" or "0" to each node that exists and skips missing ones. Both writes share one
        // try, so an exception on the first write also skips the second.
        int mode = enable ? 1 : 0;
        try {
            File fileHbm = new File(HBM_SYSFS_PATH);
            if (fileHbm.exists()) {
                android.os.FileUtils.stringToFile(fileHbm, String.valueOf(mode));
            }
            fileHbm = new File(HBM_SYSFS_PATH2);
            if (fileHbm.exists()) {
                android.os.FileUtils.stringToFile(fileHbm, String.valueOf(mode));
            }
        } catch (Exception e) {
            OplusLog.d(TAG, "hbmControl exception : " + e.toString());
        }
    }

    private static void talkToSurfaceFlingerForHighlight(boolean enable) {
        Parcel data = Parcel.obtain();
        Parcel reply = null;
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        // The interface token goes first so the receiving side accepts the parcel. The data codes
        // run opposite to hbmControl: 0 means enable and 1 means disable.
        data.writeInt(enable ? DATA_CODE_ENABLE_SF_FP_HIGHLIGHT : DATA_CODE_DISABLE_SF_FP_HIGHLIGHT);
        try {
            if (sSurfaceFlinger == null) {
                sSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
            }
            if (sSurfaceFlinger != null) {
                // Sent synchronously (flags 0) with no reply parcel. Any binder failure is logged,
                // and the call returns normally.
                sSurfaceFlinger.transact(CODE_CONTROL_SF_FP_HIGHLIGHT, data, reply, 0);
                OplusLog.d(TAG, "talkToSurfaceFlingerForHighlight, enable=" + enable);
            } else {
                OplusLog.d(TAG, "talkToSurfaceFlingerForHighlight, sf null");
            }
        } catch (Exception e) {
            OplusLog.d(TAG, "talkToSurfaceFlingerForHighlight failed" + e.getMessage());
        } finally {
            // The data parcel comes from the pool and is returned on every path, including a
            // failed lookup or transaction.
            data.recycle();
        }
    }

    /**
     * On true, saves the current color mode and, if it is soft, switches it to normal. On false,
     * restores soft only when the saved value was soft. The off call depends on an earlier on
     * call, since sColorMode starts as COLOR_MODE_NONE; all failures are swallowed.
     */
    private static void colorModeControl(Context context, boolean bOn) {
        try {
            if (bOn) {
                try {
                    sColorMode = Settings.Secure.getInt(context.getContentResolver(), KEY_OPPO_COLOR_MODE);
                } catch (Exception e) {
                    sColorMode = COLOR_MODE_NONE;
                }
                if (sColorMode == COLOR_MODE_SOFT) {
                    Settings.Secure.putInt(context.getContentResolver(), KEY_OPPO_COLOR_MODE,
                            COLOR_MODE_NORMAL);
                }
            } else {
                if (sColorMode == COLOR_MODE_SOFT) {
                    Settings.Secure.putInt(context.getContentResolver(), KEY_OPPO_COLOR_MODE,
                            COLOR_MODE_SOFT);
                }
            }
        } catch (Exception e) {
        }
    }
}
