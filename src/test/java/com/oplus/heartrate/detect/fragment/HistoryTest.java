/*
 * Drives the history tab of the main activity under Robolectric. Rows are written through
 * TestSupport, the activity is opened on tab 1, and the tests read the adapter's item list and the
 * bound row views. That list runs newest first: month headers are view type 0, records are type 2,
 * and a type-1 item sits between month groups. The delete tests enter delete mode with a long
 * press, then use the select-all box, row clicks, the delete button and its dialog, and check the
 * count label, the tab lock, the adapter and DBManager.
 */
package com.oplus.heartrate.detect.fragment;

import static com.oplus.heartrate.detect.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;
import com.oplus.heartrate.detect.activity.HeartRateMainActivity;
import com.oplus.heartrate.detect.adapter.HeartRateHistoryDataAdapter;
import com.oplus.heartrate.detect.bean.HeartRateHistoryDataBean;
import com.oplus.heartrate.detect.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The tall screen lets the list lay out enough rows; findViewHolderForAdapterPosition returns null
 * for a position with no bound view, so row(4) depends on this height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class HistoryTest {
    private HeartRateMainActivity mMain;
    private RecyclerView mList;
    private ViewPager2 mPager;

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    private static long time(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds are zero and the
        // shown time ends in ":00".
        calendar.clear();
        calendar.set(2026, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    private void openHistory(boolean withRows) {
        if (withRows) {
            // Two records fall in each of two adjacent months, giving two headers and one type-1
            // item between them.
            TestSupport.addRow("walk", time(Calendar.NOVEMBER, 10, 9), 71);
            TestSupport.addRow("rest", time(Calendar.NOVEMBER, 20, 10), 62);
            TestSupport.addRow("sport", time(Calendar.DECEMBER, 5, 11), 120);
            TestSupport.addRow("prxd", time(Calendar.DECEMBER, 15, 12), 80);
        }
        mMain = TestSupport.openMain().get();
        COUITabLayout tabs = mMain.findViewById(R.id.tab_layout);
        // Tab 1 is the history page; idling lets its fragment attach before the list and pager are
        // looked up.
        tabs.getTabAt(1).view.performClick();
        idle();
        mList = mMain.findViewById(R.id.heard_rate_record_result);
        mPager = mMain.findViewById(R.id.viewPager);
    }

    private HeartRateHistoryDataAdapter adapter() {
        return (HeartRateHistoryDataAdapter) mList.getAdapter();
    }

    private View row(int position) {
        // Idling first lets pending layout passes finish, so the holder for the position is bound
        // before it is read.
        idle();
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the row past the long-press timeout, then lifts the finger.
     */
    private void pressAndHold(View row) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        row.dispatchTouchEvent(down);
        // Advancing the main looper clock by the long-press timeout plus a 200 ms margin lets the
        // long-press callback posted on ACTION_DOWN run before ACTION_UP arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0);
        row.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    private String text(View view, int id) {
        // A null view means the id is looked up in the whole activity, as done for the delete
        // bar's labels.
        return ((TextView) (view == null ? mMain.findViewById(id) : view.findViewById(id))).getText().toString();
    }

    @Test
    public void rowsShowNewestFirstUnderMonthHeaders() {
        openHistory(true);
        List<HeartRateHistoryDataBean> items = adapter().getDataList();
        int[] types = new int[items.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = items.get(i).mViewType;
        }
        // Seven items: the December header, its two records newest first, the type-1 item, then
        // the November header and its two records.
        assertEquals("[0, 2, 2, 1, 0, 2, 2]", java.util.Arrays.toString(types));
        assertEquals("2026-12", text(row(0), R.id.heart_rate_data_title));
        View newest = row(1);
        assertEquals("prxd", text(newest, R.id.record_type_name));
        assertEquals("2026-12-15 12:00", text(newest, R.id.record_time));
        assertEquals("80", text(newest, R.id.heart_rate_data));
        // getDrawable returns a new Drawable on each call, so the icon is matched through the
        // shared ConstantState instead of object identity.
        assertTrue(newest.findViewById(R.id.record_type_icon).getBackground().getConstantState()
                == mMain.getDrawable(R.drawable.icon_prxd_item).getConstantState());
        assertEquals(mMain.getString(R.string.heart_rate_result_type_sport), text(row(2), R.id.record_type_name));
        assertEquals("2026-11", text(row(4), R.id.heart_rate_data_title));
    }

    @Test
    public void aNewRecordGoesOnTopOfItsMonthOrUnderANewHeader() {
        openHistory(true);
        HeartRateHistoryDataPageFragment page = null;
        for (androidx.fragment.app.Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeartRateHistoryDataPageFragment) {
                page = (HeartRateHistoryDataPageFragment) fragment;
            }
        }
        // A rest record later in the top month lands at index 1 under that month's header, and the
        // count grows from seven to eight with no new header.
        page.refreshData("rest", String.valueOf(time(Calendar.DECEMBER, 20, 8)), 58);
        // The adapter holds the shown type name, here "Resting", not the "rest" name passed in.
        assertEquals("Resting 58", typeAndValue(adapter().getDataList().get(1)));
        assertEquals(8, adapter().getItemCount());
        // Calendar rolls month JANUARY + 12 into January of the next year, a month with no group
        // yet, so a new header, the record and a type-1 item go above the old December header.
        page.refreshData("walk", String.valueOf(time(Calendar.JANUARY + 12, 2, 8)), 75);
        List<HeartRateHistoryDataBean> items = adapter().getDataList();
        assertEquals(0, items.get(0).mViewType);
        assertEquals("2027-01", items.get(0).mRecordDateTimes);
        assertEquals("Walking 75", typeAndValue(items.get(1)));
        assertEquals(1, items.get(2).mViewType);
        assertEquals("2026-12", items.get(3).mRecordDateTimes);
    }

    private String typeAndValue(HeartRateHistoryDataBean bean) {
        return bean.mRecordTypeName + " " + bean.mHeartRateData;
    }

    @Test
    public void noRowsShowTheNoDataTextWhichOpensTheDetectTab() {
        openHistory(false);
        View noData = mMain.findViewById(R.id.heart_rate_no_data);
        assertTrue(noData.isShown());
        // With no rows the no-data text is visible, and clicking it moves the pager to page 0, the
        // detect tab.
        noData.performClick();
        idle();
        assertEquals(0, mPager.getCurrentItem());
    }

    @Test
    public void deleteModePicksRowsAndDeletesThem() {
        openHistory(true);
        // A long press on the first record enters delete mode with that record already picked, so
        // the count reads one.
        pressAndHold(row(1));
        View deleteBar = mMain.findViewById(R.id.linear_layout_delete_parent);
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(mMain.getResources().getQuantityString(R.plurals.heart_rate_save_data_select, 1, 1),
                text(null, R.id.tv_delete_count));
        COUICheckBox rowBox = row(2).findViewById(R.id.heart_rate_data_checkBox);
        assertTrue(rowBox.isShown());
        // In delete mode a row click toggles its pick, raising the count to two.
        row(2).performClick();
        assertEquals(mMain.getResources().getQuantityString(R.plurals.heart_rate_save_data_select, 2, 2),
                text(null, R.id.tv_delete_count));
        // Tabs are locked while picking.
        View detectTab = ((COUITabLayout) mMain.findViewById(R.id.tab_layout)).getTabAt(0).view;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
            detectTab.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
        // The pager stays on page 1 even though a full tap reached the detect tab.
        assertEquals(1, mPager.getCurrentItem());

        COUICheckBox all = mMain.findViewById(R.id.checkBox_select_all);
        all.performClick();
        idle();
        assertEquals(mMain.getString(R.string.heart_rate_save_data_select_all), text(null, R.id.tv_delete_count));
        mMain.findViewById(R.id.data_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.heart_rate_delete_data_all),
                text(dialog.getWindow().getDecorView(), R.id.dialog_textview_content));
        // Masking with BOTTOM ignores the horizontal gravity bits, so only the bottom anchoring is
        // checked.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // A second select-all click unpicks every row, including the long-pressed one, so the
        // label shows the zero string.
        all.performClick();
        idle();
        assertEquals(mMain.getString(R.string.heart_rate_save_data_select_zero), text(null, R.id.tv_delete_count));
        // Only the sport record is picked now, so the dialog text uses the one-item plural.
        row(2).performClick();
        mMain.findViewById(R.id.data_delete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView deleteText = dialog.getWindow().getDecorView().findViewById(R.id.dialog_textview_content);
        assertEquals(mMain.getResources().getQuantityString(R.plurals.heart_rate_save_data_delete_item, 1, 1),
                deleteText.getText().toString());
        // The dialog's content text acts as the confirm action: clicking it deletes, dismisses the
        // dialog and leaves delete mode.
        deleteText.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, deleteBar.getVisibility());
        // Six items remain because the December header still has its other record, and the
        // database keeps three rows.
        assertEquals(6, adapter().getItemCount());
        assertEquals(3, DBManager.getManager().getHeartRateDataInfos().size());
        assertEquals("prxd", text(row(1), R.id.record_type_name));
        assertEquals(mMain.getString(R.string.heart_rate_result_type_rest), text(row(4), R.id.record_type_name));
    }

    @Test
    public void deletingEveryRecordOfBothMonthsEmptiesTheListAndShowsTheNoDataText() {
        openHistory(true);
        pressAndHold(row(1));
        ((COUICheckBox) mMain.findViewById(R.id.checkBox_select_all)).performClick();
        mMain.findViewById(R.id.data_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(R.id.dialog_textview_content).performClick();
        idle();
        // Removing every record also drops both headers and the type-1 item, leaving zero adapter
        // items.
        assertEquals(0, DBManager.getManager().getHeartRateDataInfos().size());
        assertEquals(0, adapter().getItemCount());
        assertTrue(mMain.findViewById(R.id.heart_rate_no_data).isShown());
    }

    @Test
    public void cancelAndBackLeaveDeleteModeWithoutDeleting() {
        openHistory(true);
        row(1).performLongClick();
        idle();
        mMain.findViewById(R.id.button_delete_cancel).performClick();
        idle();
        assertEquals(View.GONE, mMain.findViewById(R.id.linear_layout_delete_parent).getVisibility());
        assertEquals(HeartRateHistoryDataAdapter.MODE_TYPE_NORMAL, adapter().getUIType());

        row(1).performLongClick();
        idle();
        // The first back press only leaves delete mode: the activity keeps running and all four
        // rows stay stored.
        mMain.onBackPressed();
        idle();
        assertFalse(mMain.isFinishing());
        assertEquals(View.GONE, mMain.findViewById(R.id.linear_layout_delete_parent).getVisibility());
        assertEquals(4, DBManager.getManager().getHeartRateDataInfos().size());
        // With delete mode already left, the next back press finishes the activity.
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }
}
