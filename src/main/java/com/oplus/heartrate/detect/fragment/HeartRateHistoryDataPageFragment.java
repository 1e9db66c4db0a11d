/*
 * Builds and shows the heart rate history as one flat list for a RecyclerView, in which day header
 * rows, record rows and divider rows are interleaved, and lets the user select records and delete
 * them. onCreate reads every stored record through the database manager and turns them into that
 * list and its adapter. onCreateView then binds the views to the same adapter, so the adapter must
 * exist before the view is made. refreshData puts a new record at the top, grouped under its day.
 * A long click on a row enters delete mode, the adapter reports each selection change back, and
 * the delete bar opens a bottom dialog whose confirm tap removes the flagged rows from the list
 * and the database, while the host activity, cast to HeartRateMainActivity, is told of each mode
 * change and selection count.
 */
package com.oplus.heartrate.detect.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.util.COUIStatusBarResponseUtil;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.activity.HeartRateMainActivity;
import com.oplus.heartrate.detect.adapter.HeartRateHistoryDataAdapter;
import com.oplus.heartrate.detect.bean.HeartRateDBDataBean;
import com.oplus.heartrate.detect.bean.HeartRateHistoryDataBean;
import com.oplus.heartrate.detect.bean.HeartRateType;
import com.oplus.heartrate.detect.db.DBManager;
import com.oplus.heartrate.detect.utils.DialogHelper;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.ReflectUtils;
import com.oplus.heartrate.detect.utils.StatusBarUtil;
import com.oplus.heartrate.detect.utils.TypeUtil;
import com.oplus.heartrate.detect.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the row list, the adapter and delete-mode state; methods that touch views expect initView
 * to have run, since the view fields stay null until then.
 */
public class HeartRateHistoryDataPageFragment extends Fragment implements
        COUIStatusBarResponseUtil.StatusBarClickListener {

    private static final String TAG = "HeartRateHistoryDataPageFragment";

    private static final int SHOW_FOOT_VIEW_LEAST_COUNT = 8;

    /**
     * Bottom delete bar with its icon and label; hidden outside delete mode and dimmed with the
     * alpha values below while nothing is selected.
     */
    private LinearLayout mDeleteDataParent;
    private TextView mDeleteDataTextViewIcon;
    private TextView mDeleteDataTextView;

    /**
     * Empty-state text; tapping it asks the activity to switch to fragment index 0.
     */
    private TextView mNoDataTextView;

    private RecyclerView mRecyclerView;
    /**
     * Flat row list built by initData, extended by refreshData, trimmed by clickDelete and handed
     * to the adapter; while it is not empty, index 0 is the newest day's header.
     */
    private List<HeartRateHistoryDataBean> mRecordDataList;
    private HeartRateHistoryDataAdapter mHeartRateHistoryDataAdapter;

    // record select count
    private int mDeleteCount = 0;

    // record count
    private int mDataCount = 0;

    /**
     * True from the moment the delete dialog is shown until it is dismissed, so a second tap on
     * the bar does not open a second dialog.
     */
    private boolean isShowDeleteDialog = false;

    /**
     * Delete bar height in dp; converted with Util.dp2px before it is added to the list's bottom
     * margin.
     */
    private int DELETE_ICON_HEIGHT = 72;

    /**
     * Lower bound for the list's bottom margin in delete mode, applied as a raw pixel value.
     */
    private int LEAST_BOTTOM_MARGIN = 196;

    /**
     * Icon alpha for the disabled (30%) and enabled (100%) delete bar.
     */
    private float mAlpha30 = 0.3f;
    private float mAlpha85 = 0.85f;
    private float mAlpha100 = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here rather than in onCreateView so the adapter exists by the time initView
        // attaches it, and so getUIType can answer from then on.
        initData();
    }

    /**
     * Inserts one new record into the flat list without rereading the database. In the non-empty
     * branch updateTime must be a numeric string, or Long.parseLong throws NumberFormatException.
     */
    public void refreshData(String recordTypeName, String updateTime, int heartRateValue) {
        HeartRateHistoryDataBean record =
                new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_CONTENT, updateTime,
                                                TypeUtil.getShowName(recordTypeName), heartRateValue,
                                                TypeUtil.getResIdByName(recordTypeName));
        // first record
        if (mRecordDataList.size() == 0) {
            // An empty list gets a header plus the record, giving [header, record].
            HeartRateHistoryDataBean dataBean =
                    new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_TITLE,
                            updateTime, "", 0,
                            R.drawable.icon_normal_item);
            mRecordDataList.add(dataBean);
            mRecordDataList.add(record);
        } else {
            // record of a new day
            String showTime = Util.getMonthTime(Long.parseLong(updateTime));
            // Index 0 holds the newest day's header, so comparing the new record's formatted day
            // with it decides whether a new day group is needed.
            if (!showTime.equals(mRecordDataList.get(0).mRecordDateTimes)) {
                HeartRateHistoryDataBean dataBean =
                        new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_TITLE,
                                updateTime, "", 0,
                                R.drawable.icon_normal_item);
                // A new day puts a header at 0 and a divider at 1; the record added below then
                // lands at 1 and pushes the divider to 2. Trace for [oldHeader, r1]: [newHeader,
                // divider, oldHeader, r1] becomes [newHeader, record, divider, oldHeader, r1].
                mRecordDataList.add(0, dataBean);

                // data divider
                HeartRateHistoryDataBean dataDivider =
                        new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_DIVIDER_LINE,
                                updateTime, "", 0,
                                R.drawable.icon_normal_item);
                mRecordDataList.add(1, dataDivider);
            }
           // On the same day the record goes directly under the header, so the newest record of a
           // day is listed first.
           mRecordDataList.add(1, record);
        }
        mDataCount++;
        // Rows are inserted at positions 0 and 1, shifting every later row, and the whole data set
        // is reported as changed.
        mHeartRateHistoryDataAdapter.notifyDataSetChanged();
        // when add new record hide no data text
        mNoDataTextView.setVisibility(View.GONE);
        // Scrolls to the top, where the new record now sits.
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Clears the flag on every row, headers and dividers included, then tells the adapter to leave
     * delete mode and hides the bar.
     */
    public void exitDeleteMode() {
        for (int i = 0; i < mRecordDataList.size(); i++) {
            mRecordDataList.get(i).mDeleteFlag = false;
        }
        mHeartRateHistoryDataAdapter.setCancelDelete();
        mDeleteDataParent.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Restores the margin set in initView, dropping the extra room that enterDeleteDataMode
        // made for the delete bar.
        lp.bottomMargin = StatusBarUtil.getNavBarHeight(getContext());
        mRecyclerView.setLayoutParams(lp);
    }

    /**
     * Only record rows are flagged here, so this path never hands headers or dividers to
     * clickDelete.
     */
    public void selectAllData() {
        for (int i = 0; i < mRecordDataList.size(); i++) {
            if (mRecordDataList.get(i).mViewType == HeartRateHistoryDataBean.VIEW_TYPE_CONTENT) {
                mRecordDataList.get(i).mDeleteFlag = true;
            }
        }
        mHeartRateHistoryDataAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors selectAllData, clearing flags on record rows only.
     */
    public void unSelectAllData() {
        for (int i = 0; i < mRecordDataList.size(); i++) {
            if (mRecordDataList.get(i).mViewType == HeartRateHistoryDataBean.VIEW_TYPE_CONTENT) {
                mRecordDataList.get(i).mDeleteFlag = false;
            }
        }
        mHeartRateHistoryDataAdapter.notifyDataSetChanged();
    }

    public int getUIType() {
        // Before initData builds the adapter, the normal UI type is reported.
        if (mHeartRateHistoryDataAdapter == null) {
            return HeartRateHistoryDataAdapter.MODE_TYPE_NORMAL;
        }
        return mHeartRateHistoryDataAdapter.getUIType();
    }
    private void initData() {

        // Looked up once; its itemResId becomes the icon of the topmost header row.
        HeartRateType heartRateStatusType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_NORMAL);

        mRecordDataList = new ArrayList<>();
        List<HeartRateDBDataBean> dataBeanList = readDataFromDB();
        // With no DB result the list stays empty, but the adapter is still built for initView.
        if (dataBeanList == null) {
            dataBeanList = new ArrayList<>();
        }
        // Starts as the number of stored records and is kept in step by refreshData and
        // clickDelete.
        mDataCount = dataBeanList.size();
        String previousDateTime = "";

        // walk the records from the last one to the first
         for (int i = dataBeanList.size() - 1; i >= 0; i--) {

            // header of the first day
            if (i == dataBeanList.size() - 1) {

                // The first pass (i == size - 1) opens the first group with a header, and the code
                // below adds that record under it. mRecordDateTimes must parse as a long.
                String dateTime = Util.getMonthTime(Long.parseLong(dataBeanList.get(i).mRecordDateTimes));
                previousDateTime = dateTime;
                // Unlike later headers, this one also carries the record's show name and the
                // normal type's icon.
                HeartRateHistoryDataBean dataBean =
                        new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_TITLE,
                                dataBeanList.get(i).mRecordDateTimes,
                                TypeUtil.getShowName(dataBeanList.get(i).mRecordTypeName), 0,
                                heartRateStatusType.itemResId);

                mRecordDataList.add(dataBean);
            }

            // show foot
            String dateTime = Util.getMonthTime(Long.parseLong(dataBeanList.get(i).mRecordDateTimes));
            // Each later day is preceded by a divider, so a divider never appears above
            // the topmost header. An empty day string never starts a new group.
            if (!TextUtils.isEmpty(dateTime) && !dateTime.equals(previousDateTime)) {

                // Trace for three entries A (day 1), B and C (day 2): i=2 gives header, C; i=1
                // adds B with no new header; i=0 adds divider, header, A. The last DB entry thus
                // ends up at the top.
                HeartRateHistoryDataBean dataDivider =
                        new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_DIVIDER_LINE, "", "", 0,
                                R.drawable.icon_normal_item);
                mRecordDataList.add(dataDivider);
                // Yields the same day string as dateTime, so the next record of this day is not
                // split into a new group.
                previousDateTime = Util.getMonthTime(Long.parseLong(dataBeanList.get(i).mRecordDateTimes));

                // date header
                HeartRateHistoryDataBean dataBean =
                        new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_TITLE,
                                dataBeanList.get(i).mRecordDateTimes, "", 0, R.drawable.icon_normal_item);
                mRecordDataList.add(dataBean);
            }

            //heart rate data
            HeartRateHistoryDataBean dataBean =
                    new HeartRateHistoryDataBean(HeartRateHistoryDataBean.VIEW_TYPE_CONTENT,
                            dataBeanList.get(i).mRecordDateTimes,
                            TypeUtil.getShowName(dataBeanList.get(i).mRecordTypeName),
                            dataBeanList.get(i).mHeartRateData,
                            TypeUtil.getResIdByName(dataBeanList.get(i).mRecordTypeName));

            // Each stored record yields exactly one record row, placed after any header added in
            // this pass.
            mRecordDataList.add(dataBean);
        }
        // getContext is non-null here because onCreate runs after the fragment is attached.
        mHeartRateHistoryDataAdapter =
                new HeartRateHistoryDataAdapter(getContext(), mRecordDataList);
    }

    private void initView(View v) {
        // With no view there is nothing to bind and the listeners stay unset.
        if (v == null) {
            return;
        }
        mDeleteDataParent = v.findViewById(R.id.data_delete);
        mDeleteDataTextViewIcon = v.findViewById(R.id.tv_delete_icon);
        mDeleteDataTextView = v.findViewById(R.id.tv_delete);
        mNoDataTextView = v.findViewById(R.id.heart_rate_no_data);
        mRecyclerView = v.findViewById(R.id.heard_rate_record_result);

        // A one-column grid, so rows stack as in a vertical list.
        GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setAdapter(mHeartRateHistoryDataAdapter);

        // set margin bottom then gird layout will show totally
        ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the last rows above the navigation bar; exitDeleteMode sets the same value.
        lp.bottomMargin = StatusBarUtil.getNavBarHeight(getContext());
        mRecyclerView.setLayoutParams(lp);

        String noData = getResources().getString(R.string.heart_rate_no_data);
        String noData2 = getResources().getString(R.string.heart_rate_no_data2);
        SpannableString noRecord = new SpannableString(noData + "\n" + noData2);
        int noData2Color = getResources().getColor(R.color.couiRealmeGreenTintControlNormal, null);
        // The span starts after noData and its newline and ends at the text end; with a
        // 10-character noData and a 5-character noData2 it covers offsets 11 to 16, so only the
        // second line is tinted.
        noRecord.setSpan(new ForegroundColorSpan(noData2Color), noData.length() + 1, noData.length() + 1 + noData2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mNoDataTextView.setText(noRecord);

        // item long click listener
        mHeartRateHistoryDataAdapter
                .setItemOnLongClickListener(new HeartRateHistoryDataAdapter.ItemOnLongClickListener() {
                    @Override
                    public void onLongClick() {
                        // The adapter only reports the long click; the fragment shows the delete
                        // bar and informs the activity.
                        enterDeleteDataMode();
                    }
                });
        mHeartRateHistoryDataAdapter
                .setSelectCountListener(new HeartRateHistoryDataAdapter.SelectCountListener() {
                    @Override
                    public void onNotifySelectCount(int count) {
                        // Called by the adapter whenever the selection changes, keeping the bar's
                        // state and the activity in step with it.
                        notifySelectCount(count);
                    }
                });

        mDeleteDataParent.setOnClickListener(mOnClickListener);

        // The bar starts hidden; enterDeleteDataMode shows it.
        mDeleteDataParent.setVisibility(View.GONE);

        // Precondition: the host activity is a HeartRateMainActivity, or the cast throws
        // ClassCastException.
        mNoDataTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HeartRateMainActivity) getActivity()).setCurrentFragment(0);
            }
        });
    }

    // enter delete data mode and show the delete bar
    private void enterDeleteDataMode() {
        // getRealDataCount is the adapter's count of records, so the activity is told whether
        // exactly one exists.
        int itemCount = mHeartRateHistoryDataAdapter.getRealDataCount();
        ((HeartRateMainActivity) getActivity()).showDeleteDataMode(itemCount == 1);
        mDeleteDataParent.setVisibility(View.VISIBLE);

        // Day mode sets the label color directly; night mode inverts the icon colors instead and
        // keeps the label's current color.
        if(!Util.isNightMode(getContext())){
            mDeleteDataTextViewIcon.setAlpha(mAlpha100);
            mDeleteDataTextView.setTextColor(getResources().getColor(R.color.gray_85, null));
        }else {
            Util.reverseColor(mDeleteDataTextViewIcon);
            mDeleteDataTextViewIcon.setAlpha(mAlpha100);
        }

        // adjust main list bottom margin
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Adds the bar's height to the navigation bar height so the last rows are not hidden
        // behind the bar.
        layoutParams.bottomMargin =
                StatusBarUtil.getNavBarHeight(this.getContext()) + Util
                        .dp2px(getContext(), DELETE_ICON_HEIGHT);

        // Example: with a navigation bar of 0 and dp2px returning 144, the sum 144 is raised to
        // 196.
        if(layoutParams.bottomMargin < LEAST_BOTTOM_MARGIN){
            layoutParams.bottomMargin = LEAST_BOTTOM_MARGIN;
        }
        mRecyclerView.setLayoutParams(layoutParams);
        OplusLog.d(TAG, "getNavBarHeight = " + StatusBarUtil.getNavBarHeight(this.getContext()));
    }

    /**
     * Receives the selection count from the adapter and tells the activity both the count and
     * whether every record is selected.
     */
    private void notifySelectCount(int count) {
        ((HeartRateMainActivity) getActivity()).notifySelectCount(count,
                (count == mHeartRateHistoryDataAdapter.getRealDataCount()));
        // Stored for the dialog, which words its message by this count.
        mDeleteCount = count;
        // Zero dims the icon and label and makes the bar unclickable; any positive count restores
        // them. A negative count matches neither branch and leaves the bar as it was.
        if (count == 0) {
            mDeleteDataTextViewIcon.setAlpha(mAlpha30);
            mDeleteDataTextView.setTextColor(getResources().getColor(R.color.gray_30, null));
            mDeleteDataParent.setClickable(false);
        } else if (count >= 1) {
            mDeleteDataTextViewIcon.setAlpha(mAlpha100);
            mDeleteDataTextView.setTextColor(getResources().getColor(R.color.gray_85, null));
            mDeleteDataParent.setClickable(true);
        }
    }

    // load data from DB
    private List<HeartRateDBDataBean> readDataFromDB() {
        // May be null; initData treats null as an empty list.
        List<HeartRateDBDataBean> heartRateData =
                DBManager.getManager().getHeartRateDataInfos();
        if (heartRateData != null) {
            OplusLog.d(TAG, "heartRateData size = " + heartRateData.size());
        }

        return heartRateData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.heart_rate_history_data_fragment, container, false);
        // initView relies on the adapter built in onCreate.
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only ever shows the empty-state text. refreshData hides it again when a record is
        // added.
        if (mRecordDataList.size() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes every flagged row from the list and deletes its record from the database by mKey,
     * one at a time.
     */
    private void clickDelete() {
        Iterator<HeartRateHistoryDataBean> iterator = mRecordDataList.iterator();
        while (iterator != null && iterator.hasNext()) {
            HeartRateHistoryDataBean dataBean = iterator.next();
            // The iterator's remove lets rows be dropped while the list is walked without a
            // ConcurrentModificationException.
            if (dataBean.mDeleteFlag) {
                iterator.remove();
                DBManager.getManager().deleteDataBase(dataBean.mKey);
                mDataCount--;
            }
        }

        // all records removed, remove the remaining day headers and dividers
        if (mHeartRateHistoryDataAdapter.getRealDataCount() == 0) {
            mRecordDataList.clear();
        }
        // The empty-state text appears only when no rows at all remain; while any record remains,
        // headers and dividers stay in the list.
        if (mRecordDataList.size() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        }

        ((HeartRateMainActivity) getActivity()).cancelDelete();
        // The adapter is told of the change only after all removals and the activity's
        // cancelDelete.
        mHeartRateHistoryDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStatusBarClicked() {

    }

    /**
     * Opens the confirm dialog for the delete bar; it does nothing without an activity or while a
     * dialog is already showing.
     */
    private View.OnClickListener mOnClickListener = (view -> {
        if(getActivity() == null){
            return;
        }
        if (isShowDeleteDialog == true) {
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete_heart_rate_data, null);
        if(dialogView == null){
            return;
        }
        // Quantity 1 is used only when one record is selected and 2 otherwise; for example, 3
        // selected gives the plural form with 3 filled in.
        String deleteItemContent = getResources().getQuantityString(R.plurals.heart_rate_save_data_delete_item,
                (mDeleteCount == 1) ? 1 : 2, mDeleteCount);
        // Selecting every record replaces that text with the delete-all message.
        if (mDeleteCount == mHeartRateHistoryDataAdapter.getRealDataCount()) {
            deleteItemContent = getResources().getString(R.string.heart_rate_delete_data_all);
        }

        TextView deleteAllData = dialogView.findViewById(R.id.dialog_textview_content);
        deleteAllData.setText(deleteItemContent);
        TextView titleLine = dialogView.findViewById(R.id.dialog_divider_line);
        if(Util.isNightMode(getContext())){
            Util.reverseColor(titleLine);
        }

        // The dialog has only a negative button, whose empty handler leaves the standard dismissal
        // to close it; confirmation is a tap on the message text.
        AlertDialog dialog = DialogHelper.getDialogBuilder(this.getActivity())
                .setView(dialogView)
                .setNegativeButton(R.string.heart_rate_user_cancel, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
            // Tapping the message deletes the flagged rows, then dismisses, which runs the dismiss
            // listener and clears isShowDeleteDialog.
            deleteAllData.setOnClickListener((v) -> {
                clickDelete();
                dialog.dismiss();
            });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isShowDeleteDialog = false;
            }
        });
        // Buttons are styled after show, since AlertDialog creates them during show; getButton can
        // return null, which the checks below handle.
        dialog.show();

        Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveBtn != null) {
            positiveBtn.setTextColor(getResources().getColor(R.color.gray_70, null));
            positiveBtn.setHeight((int) getResources().getDimension(R.dimen.alert_dialog_bottom_button_height));
        }

        Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (negativeBtn != null) {
            negativeBtn.setHeight((int) getResources().getDimension(R.dimen.alert_dialog_bottom_button_height));
            negativeBtn.setTextColor(getResources().getColor(R.color.gray_70, null));
        }

        // set the dialog title color through reflection
        if(!Util.isNightMode(getContext())) {
            // The title view is reached through the fields mAlert and mTitleView; only day mode
            // recolors it.
            TextView topText = (TextView) ReflectUtils.reflect(dialog).field("mAlert").field("mTitleView").get();

            if (topText != null) {
                topText.setTextColor(getResources().getColor(R.color.gray_70, null));
            }
        }

        // Puts the dialog at the bottom of the screen.
        if(dialog.getWindow() != null){
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        // Set after show; the dismiss listener sets it back to false.
        isShowDeleteDialog = true;
    });
}
