package com.oplus.heartrate.detect;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.heartrate.detect.activity.HeartRateMainActivity;
import com.oplus.heartrate.detect.activity.HeartRateStartEmptyActivity;
import com.oplus.heartrate.detect.db.DBManager;
import com.oplus.heartrate.detect.db.SharedPrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: a fresh app state, the looper, and finding views by text.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The prefs and database helpers are process singletons: point them at this test's app.
     */
    public static void resetApp() {
        setField(null, SharedPrefHelper.class, "sHelper", null);
        setField(null, DBManager.class, "mDBManager", null);
        SharedPrefHelper.init(RuntimeEnvironment.getApplication());
        DBManager.init(RuntimeEnvironment.getApplication());
    }

    public static void setField(Object target, Class<?> clazz, String name, Object value) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getField(Object target, Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper in step with real time until the condition holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Starts the launcher with the consent already given and follows it to the main screen.
     */
    public static ActivityController<HeartRateMainActivity> openMain() {
        SharedPrefHelper.getHelper().writePref(SharedPrefHelper.USER_AGREE, true);
        Activity launcher = Robolectric.buildActivity(HeartRateStartEmptyActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<HeartRateMainActivity> main =
                Robolectric.buildActivity(HeartRateMainActivity.class, next).setup();
        idle();
        // The launcher's own start of the main screen is not a request of the main screen.
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) {
            continue;
        }
        return main;
    }

    public static void addRow(String typeName, long saveTime, int result) {
        ContentValues values = new ContentValues();
        values.put("type_name", typeName);
        values.put("save_time", String.valueOf(saveTime));
        values.put("result", result);
        DBManager.getManager().addHeartRateInfo(values);
    }

    /**
     * The shown TextViews under the view whose text equals the given text.
     */
    public static List<TextView> findTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
