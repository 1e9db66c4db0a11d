/*
 * Robolectric tests of HeartRateDataSaveActivity, the screen that picks a record type for a
 * measured heart rate and saves it. setUp opens the main screen and launches a save request with
 * the value 74 through the main screen's result launcher. It captures the intent that request
 * started and builds the save screen from it, so the save screen gets exactly the extras the main
 * screen sent. The type cards sit four to a page in a ViewPager2 with page dots below. The tests
 * cover selection, rebinding, paging, saving with its tracking log, the result handed back to the
 * main screen, and the back confirmation dialog.
 */
package com.oplus.heartrate.detect.activity;

import static com.oplus.heartrate.detect.TestSupport.findTexts;
import static com.oplus.heartrate.detect.TestSupport.getField;
import static com.oplus.heartrate.detect.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;
import com.oplus.heartrate.detect.adapter.HeartRateSaveTypeAdapter;
import com.oplus.heartrate.detect.bean.HeartRateDBDataBean;
import com.oplus.heartrate.detect.bean.HeartRateDataSaveTypeBean;
import com.oplus.heartrate.detect.db.DBManager;
import com.oplus.heartrate.detect.view.HeartRecordSaveView;
import com.oplus.heartrate.detect.view.PageIndicatorDots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private HeartRateMainActivity mMain;
    private Intent mRequest;
    private HeartRateDataSaveActivity mSave;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        ShadowLog.clear();
        mMain = TestSupport.openMain().get();
        Intent measured = new Intent();
        measured.putExtra(HeartRateDataSaveActivity.HEART_RATE_DATA_NUM, 74);
        // The launch is recorded on the main screen's shadow, and mRequest is kept so a later test
        // can return the save screen's result against this same request.
        mMain.startActivityLauncher.launch(measured);
        mRequest = shadowOf(mMain).getNextStartedActivityForResult().intent;
        mSave = Robolectric.buildActivity(HeartRateDataSaveActivity.class, mRequest).setup().get();
        idle();
    }

    private HeartRecordSaveView card(int id) {
        return mSave.findViewById(id);
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so equal states mean the
     * card's parent shows the selected-card border.
     */
    private boolean isSelected(HeartRecordSaveView card) {
        return card.getParentView().getBackground().getConstantState()
                == mSave.getDrawable(R.drawable.icon_card_bord).getConstantState();
    }

    @Test
    public void showsTheValueWithItsUnitAndTapsMoveTheSelection() {
        TextView value = mSave.findViewById(R.id.hb_result_tv);
        assertEquals("74" + mSave.getString(R.string.heart_rate_unit), value.getText().toString());
        HeartRecordSaveView first = card(R.id.heartRecordSaveView_1);
        HeartRecordSaveView second = card(R.id.heartRecordSaveView_2);
        assertEquals("normal", first.getTypeName());
        assertTrue(isSelected(first));
        assertTrue(!isSelected(second));

        second.performClick();
        assertTrue(isSelected(second));
        assertTrue(!isSelected(first));

        // Eight cards on two pages, with a dot per page that follows the pager.
        PageIndicatorDots dots = mSave.findViewById(R.id.pageIndicator);
        // The dots' state is private, so it is read by reflection. Two markers for eight cards
        // means four cards per page.
        assertEquals(2, getField(dots, PageIndicatorDots.class, "mMarkersCount"));
        assertEquals(0, getField(dots, PageIndicatorDots.class, "mActiveMarker"));
        ViewPager2 pager = mSave.findViewById(R.id.heart_result_viewPager2);
        pager.setCurrentItem(1, false);
        idle();
        assertEquals(1, getField(dots, PageIndicatorDots.class, "mActiveMarker"));
    }

    @Test
    public void aSelectionOnPageTwoSurvivesRebindsAndIsSaved() {
        ViewPager2 pager = mSave.findViewById(R.id.heart_result_viewPager2);
        pager.setCurrentItem(1, false);
        idle();
        // ViewPager2 holds its pages in a RecyclerView as its first child.
        // findViewHolderForAdapterPosition returns a holder only for a bound page, so the test
        // moves to page two and idles first.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Adapter position 1 is page two, and its second card is the sixth type overall.
        HeartRecordSaveView picked = pages.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.heartRecordSaveView_2);
        String pickedType = picked.getTypeName();
        picked.performClick();
        pager.setCurrentItem(0, false);
        // The pages are bound again, as when the pager drops its cached pages.
        pages.getAdapter().notifyDataSetChanged();
        idle();
        View firstPage = pages.findViewHolderForAdapterPosition(0).itemView;
        // The rebind must not bring back the default selection on page one, and the save must
        // still use the type picked on page two.
        assertTrue(!isSelected(firstPage.findViewById(R.id.heartRecordSaveView_1)));
        mSave.findViewById(R.id.save_button).performClick();
        assertEquals(pickedType, DBManager.getManager().getHeartRateDataInfos().get(0).mRecordTypeName);
    }

    @Test
    public void tenTypesGiveAThirdPageWithTheLastTwoAndNoEmptyCards() {
        // Ten types at four per page give 4 + 4 + 2, so three pages, with the names at indices 8
        // and 9 filling page three.
        String[] names = {"normal", "walk", "sport", "rest", "prxd", "gdyl", "yqmm", "zznm", "walk", "rest"};
        List<HeartRateDataSaveTypeBean> beans = new ArrayList<>();
        for (String name : names) {
            beans.add(new HeartRateDataSaveTypeBean(name, R.drawable.icon_normal));
        }
        ViewPager2 pager = mSave.findViewById(R.id.heart_result_viewPager2);
        pager.setAdapter(new HeartRateSaveTypeAdapter(mSave, beans));
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(3, pager.getAdapter().getItemCount());
        View lastPage = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals("walk", ((HeartRecordSaveView) lastPage.findViewById(R.id.heartRecordSaveView_1)).getTypeName());
        assertEquals("rest", ((HeartRecordSaveView) lastPage.findViewById(R.id.heartRecordSaveView_2)).getTypeName());
        // The unused slots are INVISIBLE rather than GONE, so they keep their space and the two
        // cards stay where they would sit on a full page.
        assertEquals(View.INVISIBLE, lastPage.findViewById(R.id.heartRecordSaveView_3).getVisibility());
        assertEquals(View.INVISIBLE, lastPage.findViewById(R.id.heartRecordSaveView_4).getVisibility());
    }

    @Test
    public void saveWritesTheRowReportsAndTheHistoryShowsItOnTop() {
        // The second card on page one holds the walk type, which both the saved row and the
        // tracking log must name. The log carries the localized string, while the row carries the
        // plain name.
        card(R.id.heartRecordSaveView_2).performClick();
        mSave.findViewById(R.id.save_button).performClick();
        assertTrue(mSave.isFinishing());

        List<HeartRateDBDataBean> rows = DBManager.getManager().getHeartRateDataInfos();
        assertEquals(1, rows.size());
        assertEquals("walk", rows.get(0).mRecordTypeName);
        assertEquals(74, rows.get(0).mHeartRateData);
        String walk = mSave.getString(R.string.heart_rate_result_type_walk);
        assertTrue(ShadowLog.getLogsForTag("OplusTrack").stream()
                .anyMatch(log -> log.msg.contains("eventId=save_type") && log.msg.contains("name=" + walk)));

        ShadowActivity save = shadowOf(mSave);
        // Hands the save screen's result code and intent back to the main screen against the
        // original request, as the framework would after the save screen finishes.
        shadowOf(mMain).receiveResult(mRequest, save.getResultCode(), save.getResultIntent());
        idle();
        ViewPager2 pager = mMain.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = mMain.findViewById(R.id.heard_rate_record_result);
        // The saved row is read from adapter position 1 of the history list. Its type shows as the
        // localized walk string and its value as 74 with no unit.
        View top = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(walk, ((TextView) top.findViewById(R.id.record_type_name)).getText().toString());
        assertEquals("74", ((TextView) top.findViewById(R.id.heart_rate_data)).getText().toString());
        assertTrue(mMain.findViewById(R.id.heart_rate_no_data).getVisibility() != View.VISIBLE);
    }

    @Test
    public void backAsksFirstAndSureCloses() {
        mSave.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<TextView> titles = findTexts(dialog.getWindow().getDecorView(),
                mSave.getString(R.string.heart_rate_user_exit_sure));
        assertEquals(1, titles.size());
        // The save screen greys the dialog title with gray_70, as the launcher does for its
        // consent title.
        assertEquals(mSave.getColor(R.color.gray_70), titles.get(0).getCurrentTextColor());
        assertTrue(!mSave.isFinishing());
        // The negative button only dismisses the dialog; the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(!mSave.isFinishing());

        // Each back press opens a new dialog, so the latest one is fetched again before its
        // positive button is tapped.
        mSave.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(mSave.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(mSave).getResultCode());
    }
}
