/*
 * Drives the detect page of the main activity by pressing and lifting the fingerprint icon.
 * Readings are fed through a system property, and the tests watch the title, countdown, result
 * text, brightness settings and any started activity. setUp waits until the fragment's
 * FingerManager reports that capture has started before any touch is sent. The smoothing step and
 * the final-value step are private methods of HeartRateDetectPageFragment, reached by reflection
 * after setting its fields by name. Renaming those members breaks these tests.
 */
package com.oplus.heartrate.detect.fragment;

import static com.oplus.heartrate.detect.TestSupport.getField;
import static com.oplus.heartrate.detect.TestSupport.idle;
import static com.oplus.heartrate.detect.TestSupport.runUntil;
import static com.oplus.heartrate.detect.TestSupport.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;
import com.oplus.heartrate.detect.activity.HeartRateMainActivity;
import com.oplus.heartrate.detect.manager.FingerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * Comma-separated readings for one run; the no-pulse test sets nothing, and a -1 entry leads
     * to the error title.
     */
    private static final String PROP_READINGS = "debug.heartrate.stub.bpm";
    /**
     * Brightness the setting must hold while a finger is down, set against the manual level 100
     * from setUp.
     */
    private static final int MEASURING_BRIGHTNESS = 0xdb;

    private HeartRateMainActivity mMain;
    private HeartRateDetectPageFragment mFragment;
    private ContentResolver mResolver;
    private TextView mTitle;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mResolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // Manual mode and a known level of 100 let the tests check that lifting the finger
        // restores both settings.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        mMain = TestSupport.openMain().get();
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeartRateDetectPageFragment) {
                mFragment = (HeartRateDetectPageFragment) fragment;
            }
        }
        mTitle = mMain.findViewById(R.id.hb_title);
        FingerManager fingerManager = (FingerManager) getField(mFragment, HeartRateDetectPageFragment.class,
                "mFingerManager");
        // runUntil gives capture up to 3000 ms to set mFingerStart, and setUp fails if it doesn't.
        assertTrue("capture started", runUntil(() -> fingerManager.mFingerStart, 3000));
    }

    private void touch(int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        mMain.findViewById(R.id.fp_icon).dispatchTouchEvent(event);
        event.recycle();
    }

    private int brightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS);
    }

    private boolean titleIs(int stringId) {
        // The title counts only while shown; contentEquals compares its text whatever CharSequence
        // type it is.
        return mTitle.isShown() && mMain.getString(stringId).contentEquals(mTitle.getText());
    }

    @Test
    public void readingsRunToTheSaveScreenWithTheFinalValue() throws Exception {
        SystemProperties.set(PROP_READINGS, "70,72,74,76,75");
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(MEASURING_BRIGHTNESS, brightness());
        TextView timer = mMain.findViewById(R.id.hb_timer);
        TextView result = mMain.findViewById(R.id.hb_result);
        Set<String> shown = new HashSet<>();
        Set<String> countdown = new HashSet<>();
        // Each poll keeps the result text if shown and the countdown text, stopping once an
        // activity is started for result or after 25000 ms.
        assertTrue(runUntil(() -> {
            if (result.isShown()) {
                shown.add(result.getText().toString());
            }
            countdown.add(timer.getText().toString());
            return shadowOf(mMain).peekNextStartedActivityForResult() != null;
        }, 25000));
        for (String value : shown) {
            int bpm = Integer.parseInt(value);
            // Every value shown during the run stays within the 70–76 range of the fed readings.
            assertTrue(value, bpm >= 70 && bpm <= 76);
        }
        assertTrue(countdown.contains(mMain.getResources().getQuantityString(R.plurals.msg_hb_last_seconds, 1, 15)));
        assertTrue(countdown.contains(mMain.getResources().getQuantityString(R.plurals.msg_hb_last_seconds, 1, 5)));
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        int finalValue = intent.getIntExtra("HeartRateDataNum", 0);
        // The value passed to the save activity as HeartRateDataNum is within the fed range too.
        assertTrue(String.valueOf(finalValue), finalValue >= 70 && finalValue <= 76);
        assertEquals("com.oplus.heartrate.detect.activity.HeartRateDataSaveActivity",
                intent.getComponent().getClassName());
    }

    @Test
    public void liftingEarlyShowsTheErrorAndRestoresBrightness() throws Exception {
        SystemProperties.set(PROP_READINGS, "70");
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(MEASURING_BRIGHTNESS, brightness());
        touch(MotionEvent.ACTION_UP);
        idle();
        // Lifting before the run ends puts brightness back to 100 and shows the error title.
        assertEquals(100, brightness());
        assertTrue(titleIs(R.string.msg_hb_detect_error));

        // With automatic brightness the mode comes back after the lift.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Thread.sleep(600);
        touch(MotionEvent.ACTION_DOWN);
        // Pressing switches automatic mode to manual for the measurement, and the lift switches it
        // back.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        touch(MotionEvent.ACTION_UP);
        idle();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void noPulseForEightSecondsShowsTheError() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // With no readings the press-slightly prompt appears first, then the error title, and no
        // save activity starts.
        assertTrue(runUntil(() -> titleIs(R.string.msg_hb_press_slightly_during_measurement), 3000));
        assertTrue(runUntil(() -> titleIs(R.string.msg_hb_detect_error), 12000));
        assertNull(shadowOf(mMain).peekNextStartedActivityForResult());
    }

    @Test
    public void sensorErrorFrameShowsTheError() throws Exception {
        SystemProperties.set(PROP_READINGS, "70,-1");
        touch(MotionEvent.ACTION_DOWN);
        // A -1 after a valid reading ends the run in the error title with no save activity.
        assertTrue(runUntil(() -> titleIs(R.string.msg_hb_detect_error), 4000));
        assertNull(shadowOf(mMain).peekNextStartedActivityForResult());
    }

    private int correct(float lastLast, float last, float value) throws Exception {
        Method method = HeartRateDetectPageFragment.class.getDeclaredMethod("getCorrectBPM",
                float.class, float.class, float.class);
        method.setAccessible(true);
        return (int) method.invoke(mFragment, lastLast, last, value);
    }

    @Test
    public void smoothingCapsEachStep() throws Exception {
        // With no previous reading the value passes unchanged; from 70 a step is held to +6 (80
        // gives 76) or −6 (60 gives 64), from 50 to +5 (60 gives 55), and 72 after 70 stays as is.
        assertEquals(88, correct(0, 0, 88));
        assertEquals(72, correct(0, 70, 72));
        assertEquals(76, correct(0, 70, 80));
        assertEquals(64, correct(0, 70, 60));
        assertEquals(55, correct(0, 50, 60));
        // Two rises in a row past lastLast + 10 fall back to the mean of the last two.
        assertEquals(65, correct(60, 70, 78));
    }

    /**
     * Sets total, count, frame and last reading, calls the private saveHeartRateData, and returns
     * the HeartRateDataNum extra of the started activity, or null if none started.
     */
    private Integer finalValue(int total, int count, int frame, int lastReading) throws Exception {
        setField(mFragment, HeartRateDetectPageFragment.class, "heartRateTotalValue", total);
        setField(mFragment, HeartRateDetectPageFragment.class, "valueNum", count);
        setField(mFragment, HeartRateDetectPageFragment.class, "mCurFrame", frame);
        setField(mFragment, HeartRateDetectPageFragment.class, "mCurBPM", lastReading);
        Method method = HeartRateDetectPageFragment.class.getDeclaredMethod("saveHeartRateData");
        method.setAccessible(true);
        method.invoke(mFragment);
        idle();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        return intent == null ? null : intent.getIntExtra("HeartRateDataNum", -1);
    }

    @Test
    public void finalValueIsTheMeanUnlessTheLastReadingIsClose() throws Exception {
        // 438 over 6 readings gives a mean of 73; at frame 150 a last reading of 75 is kept, while
        // 80 is too far and the mean is used.
        assertEquals(Integer.valueOf(75), finalValue(438, 6, 150, 75));
        assertEquals(Integer.valueOf(73), finalValue(438, 6, 150, 80));
        // At frame 149 the mean 73 wins even over a close last reading, so keeping the last
        // reading needs frame 150.
        assertEquals(Integer.valueOf(73), finalValue(438, 6, 149, 75));
        // Under 40 goes back to the idle prompt instead of the save screen.
        assertNull(finalValue(0, 0, 150, 30));
        // No activity starts, the idle prompt returns and the activity keeps running.
        assertTrue(titleIs(R.string.msg_hb_press_icon_to_measure));
        assertFalse(mMain.isFinishing());
    }
}
