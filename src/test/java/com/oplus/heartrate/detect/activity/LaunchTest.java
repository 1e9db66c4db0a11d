/*
 * Robolectric tests of the first-run consent dialog of HeartRateStartEmptyActivity. setUp gives
 * each test fresh prefs and database singletons and an empty log buffer, so the consent flag
 * starts unset and the OplusTrack log checks see only this test's events. launchFirstTime builds
 * the launcher, idles and returns the latest dialog. The agree test follows the positive button to
 * the main screen; the exit test follows the negative one and then relaunches with consent stored.
 */
package com.oplus.heartrate.detect.activity;

import static com.oplus.heartrate.detect.TestSupport.findTexts;
import static com.oplus.heartrate.detect.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;
import com.oplus.heartrate.detect.db.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
        ShadowLog.clear();
    }

    /**
     * Hands the launcher back through a one-element array because the method already returns the
     * dialog.
     */
    private AlertDialog launchFirstTime(Activity[] launcher) {
        launcher[0] = Robolectric.buildActivity(HeartRateStartEmptyActivity.class).setup().get();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAgreeStoresConsentOpensMainAndReports() {
        Activity[] launcher = new Activity[1];
        AlertDialog dialog = launchFirstTime(launcher);
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        List<TextView> titles = findTexts(window, launcher[0].getString(R.string.heart_rate_user_must_know));
        assertEquals(1, titles.size());
        // The screen reaches the title through the dialog's fields and greys it.
        assertEquals(launcher[0].getColor(R.color.gray_70), titles.get(0).getCurrentTextColor());
        assertEquals(1, findTexts(window, launcher[0].getString(R.string.heart_rate_user_must_know_content)).size());
        assertEquals(launcher[0].getString(R.string.heart_rate_user_exit),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be cancelled: back leaves it up.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SharedPrefHelper.getHelper().readBoolean(SharedPrefHelper.USER_AGREE));
        Intent next = shadowOf(launcher[0]).getNextStartedActivity();
        assertEquals(HeartRateMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher[0].isFinishing());
        // The tracking event reaches the log under tag OplusTrack as one message. Its eventId and
        // type parts are matched as substrings, so other fields in the message do not matter.
        assertTrue(ShadowLog.getLogsForTag("OplusTrack").stream()
                .anyMatch(log -> log.msg.contains("eventId=launcher") && log.msg.contains("type=1")));
    }

    /**
     * The qualifiers give a wide, short landscape screen. Even so, the dialog window's height must
     * equal the normal-screen central maximum from the COUI resources.
     */
    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void inLandscapeTheDialogKeepsToTheNormalScreenMaximumHeight() {
        AlertDialog dialog = launchFirstTime(new Activity[1]);
        int maxHeight = dialog.getContext().getResources()
                .getDimensionPixelSize(coui.support.appcompat.R.dimen.alert_dialog_central_max_height_normal_screen);
        assertEquals(maxHeight, dialog.getWindow().getAttributes().height);
    }

    @Test
    public void exitClosesWithoutStoringAndLaterLaunchSkipsTheDialog() {
        Activity[] launcher = new Activity[1];
        AlertDialog dialog = launchFirstTime(launcher);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(launcher[0].isFinishing());
        // Exit must leave USER_AGREE unset, which is why the next launch needs it written by hand.
        assertFalse(SharedPrefHelper.getHelper().readBoolean(SharedPrefHelper.USER_AGREE));
        assertNull(shadowOf(launcher[0]).getNextStartedActivity());

        SharedPrefHelper.getHelper().writePref(SharedPrefHelper.USER_AGREE, true);
        // Without the reset, getLatestDialog would still return the first launch's dialog, and the
        // null check below could not pass.
        ShadowDialog.reset();
        Activity later = Robolectric.buildActivity(HeartRateStartEmptyActivity.class).setup().get();
        // The second launch is not idled, so both checks read only what setup itself left.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HeartRateMainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
