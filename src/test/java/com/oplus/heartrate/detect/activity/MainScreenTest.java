/*
 * Robolectric tests of HeartRateMainActivity, which setUp reaches through the launcher with
 * consent already stored, so no consent dialog appears. The tests check the toolbar title and back
 * arrow, the two tabs and their link to the pager, and the settings action. That action opens
 * HeartRateTipsActivity, whose own toolbar is checked the same way.
 */
package com.oplus.heartrate.detect.activity;

import static com.oplus.heartrate.detect.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private HeartRateMainActivity mMain;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        mMain = TestSupport.openMain().get();
    }

    /**
     * The androidx Toolbar adds its navigation icon as an ImageButton child, so the first direct
     * ImageButton child is taken as the back arrow. A toolbar without one fails the test.
     */
    private static View navigationButton(COUIToolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void toolbarShowsAppNameAndBackArrowCloses() {
        COUIToolbar toolbar = mMain.findViewById(R.id.toolbar);
        assertEquals(mMain.getString(R.string.app_name), toolbar.getTitle().toString());
        navigationButton(toolbar).performClick();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void tabsShowNamesAndRecordTabShowsHistory() {
        COUITabLayout tabs = mMain.findViewById(R.id.tab_layout);
        ViewPager2 pager = mMain.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(mMain.getString(R.string.fragment_detect_name), tabs.getTabAt(0).getText().toString());
        assertEquals(mMain.getString(R.string.fragment_record_name), tabs.getTabAt(1).getText().toString());

        // Clicks the tab's view rather than selecting the tab, so the click path to the pager is
        // exercised. idle lets the page switch and layout run before isShown is read.
        tabs.getTabAt(1).view.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(mMain.findViewById(R.id.heard_rate_record_result).isShown());
    }

    @Test
    public void settingsActionOpensTipsAndItsBackArrowCloses() {
        COUIToolbar toolbar = mMain.findViewById(R.id.toolbar);
        // The settings item is shown as an action view, so that view is clicked rather than the
        // menu item.
        toolbar.getMenu().findItem(R.id.settings).getActionView().performClick();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(HeartRateTipsActivity.class.getName(), next.getComponent().getClassName());

        // Builds the tips screen from the captured intent, so it receives whatever extras the main
        // screen sent.
        HeartRateTipsActivity tips = Robolectric.buildActivity(HeartRateTipsActivity.class, next).setup().get();
        COUIToolbar tipsBar = tips.findViewById(R.id.toolbar);
        assertEquals(tips.getString(R.string.heart_rate_tips_tile), tipsBar.getTitle().toString());
        assertTrue(TestSupport.findTexts(tips.getWindow().getDecorView(),
                tips.getString(R.string.heart_rate_tips_content)).size() == 1);
        navigationButton(tipsBar).performClick();
        assertTrue(tips.isFinishing());
    }
}
