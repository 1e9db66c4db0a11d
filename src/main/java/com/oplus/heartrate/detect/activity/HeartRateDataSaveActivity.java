/*
 * Screen that shows a measured heart-rate value and lets the user pick a category for it from
 * pages in a ViewPager2, then stores the value, the category name and the current time in the
 * database. The rate arrives as an intent extra, and initData builds the eight category beans from
 * TypeUtil's map before the adapter is created from them. Page dots follow the selected page.
 * Saving returns the same three values to the caller as RESULT_OK extras and reports the save,
 * while leaving by back or the toolbar arrow first goes through a confirmation dialog.
 */
package com.oplus.heartrate.detect.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.adapter.HeartRateSaveTypeAdapter;
import com.oplus.heartrate.detect.base.BaseActivity;
import com.oplus.heartrate.detect.bean.HeartRateDataSaveTypeBean;
import com.oplus.heartrate.detect.bean.HeartRateType;
import com.oplus.heartrate.detect.db.DBManager;
import com.oplus.heartrate.detect.db.DbHelper;
import com.oplus.heartrate.detect.utils.DialogHelper;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.OplusTrackUtil;
import com.oplus.heartrate.detect.utils.ReflectUtils;
import com.oplus.heartrate.detect.utils.StatusBarUtil;
import com.oplus.heartrate.detect.utils.TypeUtil;
import com.oplus.heartrate.detect.utils.Util;
import com.oplus.heartrate.detect.view.HeartRecordSaveView;
import com.oplus.heartrate.detect.view.PageIndicatorDots;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率结果保存页面
 */
public class HeartRateDataSaveActivity extends BaseActivity {
    public static final String TAG = "HeartRateDataSaveActivity";
    /**
     * Intent extra key for the measured rate; when the extra is missing, HEART_RATE_DEFAULT is
     * used instead.
     */
    public static final String HEART_RATE_DATA_NUM = "HeartRateDataNum";
    public static final int HEART_RATE_DEFAULT = 72;
    /**
     * Result extra keys set by the save button: the selected type name, the save time as epoch
     * milliseconds in string form, and the int rate.
     */
    public static final String TYPE_NAME = "typeName";
    public static final String SAVE_DATE = "saveDate";
    public static final String RATE_VALUE = "rateValue";

    /**
     * Equals the adapter's item count; onPageSelected passes this count minus one to the indicator
     * as the last index.
     */
    private int mMaxDotCount = 0;

    private TextView mTvTips;
    protected COUIToolbar mToolBar;
    private PageIndicatorDots mCOUIPageIndicator;
    private ViewPager2 mViewPager2;
    private Button mSaveButton;
    private HeartRateSaveTypeAdapter mHeartRateSaveTypeAdapter;
    /**
     * Filled by initData in a fixed order; it must be built before the adapter is constructed from
     * it in onCreate.
     */
    private List<HeartRateDataSaveTypeBean> mHeartRateDataSaveTypeBeans;
    protected AppBarLayout mAppBarLayout;
    private TextView mHeartRateResult;
    /**
     * Read from the intent in onCreate, then shown on screen and written both to the database and
     * to the result intent.
     */
    private int mHeartRateNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OplusLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_heart_rate_result);
        mHeartRateNum = getIntent().getIntExtra(HEART_RATE_DATA_NUM, HEART_RATE_DEFAULT);
        // initData has to run before the adapter is built below, because the adapter receives
        // mHeartRateDataSaveTypeBeans; calling it later would hand the adapter a null list.
        initData();
        mAppBarLayout = findViewById(R.id.appBarLayout);
        initActionBar();
        View view = StatusBarUtil.getStatusBarView(HeartRateDataSaveActivity.this);
        // Inserts the view from StatusBarUtil as the app bar's first child, keeping that view's
        // own layout params.
        mAppBarLayout.addView(view, 0, view.getLayoutParams());
        mHeartRateResult = findViewById(R.id.hb_result_tv);
        // Prepends the rate to whatever text the layout already holds; a rate of 80 and layout
        // text "abc" show "80abc".
        mHeartRateResult.setText(String.valueOf(mHeartRateNum) + mHeartRateResult.getText());
        mTvTips = findViewById(R.id.hb_record_tips);
        mViewPager2 = findViewById(R.id.heart_result_viewPager2);
        mCOUIPageIndicator = findViewById(R.id.pageIndicator);
        mSaveButton = findViewById(R.id.save_button);
        mHeartRateSaveTypeAdapter = new HeartRateSaveTypeAdapter( HeartRateDataSaveActivity.this,
                mHeartRateDataSaveTypeBeans);
        mViewPager2.setAdapter(mHeartRateSaveTypeAdapter);
        // One dot per page of the adapter, so the dots follow its page count, a partial last page
        // included.
        mMaxDotCount = mHeartRateSaveTypeAdapter.getItemCount();
        mCOUIPageIndicator.setMarkersCount(mMaxDotCount);
        // Starts on the first dot to match ViewPager2's initial page 0.
        mCOUIPageIndicator.setActiveMarker(0);
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCOUIPageIndicator.setActiveMarker(position);
                // setScroll receives the selected page and the last index; with 3 pages, selecting
                // the last one passes (2, 2).
                mCOUIPageIndicator.setScroll(position, mMaxDotCount - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current record view the click does nothing: nothing is saved and the
                // screen stays open.
                HeartRecordSaveView view = mHeartRateSaveTypeAdapter.getCurrentHeartRecordSaveView();
                if (view == null) {
                    return;
                }
                int rateResult = mHeartRateNum;
                // One timestamp string goes to both the database row and the result intent, so the
                // caller and the stored row carry the same save time.
                String saveDate = String.valueOf(System.currentTimeMillis());
                ContentValues values = new ContentValues();
                values.put(DbHelper.HeartRateResultColumns.TYPE_NAME, mHeartRateSaveTypeAdapter.getSelectTypeName());
                values.put(DbHelper.HeartRateResultColumns.SAVE_TIME, saveDate);
                values.put(DbHelper.HeartRateResultColumns.RESULT, rateResult);
                // The row is handed to DBManager before the result intent is built and the screen
                // finishes.
                saveHeartRateData(values);
                Intent intent = new Intent();
                intent.putExtra(TYPE_NAME, mHeartRateSaveTypeAdapter.getSelectTypeName());
                intent.putExtra(SAVE_DATE, saveDate);
                intent.putExtra(RATE_VALUE, rateResult);
                HeartRateDataSaveActivity.this.setResult(RESULT_OK, intent);
                // Reports the display name that TypeUtil derives from the type name, not the
                // stored type name itself.
                OplusTrackUtil.onDataSaveReport(TypeUtil.getShowName(mHeartRateSaveTypeAdapter.getSelectTypeName()));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the indicator's animations so none keep running after the activity is destroyed.
        mCOUIPageIndicator.stopAllAnimations();
    }

    @Override
    public void onBackPressed() {
        // Back does not close directly; only the dialog's positive button finishes the screen.
        exitDialogWarning();
    }

    private void initActionBar() {
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this);
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setTitle("");
        mToolBar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolBar.setNavigationIcon(R.drawable.coui_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow behaves like back and shows the same confirmation dialog.
                exitDialogWarning();
            }
        });
    }

    /**
     * Builds and shows a two-button confirmation; positive finishes the activity, negative only
     * dismisses. Both buttons are recolored after show(), once the dialog has created them, and
     * the null checks skip a missing button.
     */
    private void exitDialogWarning() {
        AlertDialog.Builder builder = DialogHelper.getDialogBuilder(this);
        AlertDialog alertDialog = builder.setTitle(R.string.heart_rate_user_exit_sure)
                .setPositiveButton(R.string.heart_rate_user_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HeartRateDataSaveActivity.this.finish();
                    }
                }).setNegativeButton(R.string.heart_rate_user_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(getResources().getColor(R.color.gray_70, null));
        }
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.gray_70, null));
        }
        // Outside night mode the title view is reached by reflection through the mAlert and
        // mTitleView fields and given the same gray; a null result leaves the default color.
        if (!Util.isNightMode(this)) {
            TextView titleText = (TextView) ReflectUtils.reflect(alertDialog).field("mAlert").field("mTitleView").get();
            if (titleText != null) {
                titleText.setTextColor(getResources().getColor(R.color.gray_70, null));
            }
        }
    }

    private void saveHeartRateData(ContentValues values) {
        // Single point for the insert; values carries the type name, save time and rate columns
        // set by the save button.
        DBManager.getManager().addHeartRateInfo(values);
    }

    private void initData() {
        // Every lookup is dereferenced below, so all eight type names must be present in
        // TypeUtil's map, or initData throws a NullPointerException before the adapter is created.
        HeartRateType normalType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_NORMAL);
        HeartRateType walkType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_WALK);
        HeartRateType sportsType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_SPORT);
        HeartRateType restType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_REST);
        HeartRateType prxdType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_PRXD);
        HeartRateType gdylType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_GDYL);
        HeartRateType yqmmType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_YQMM);
        HeartRateType zznmType = TypeUtil.getMap().get(TypeUtil.TYPE_NAME_ZZNM);

        mHeartRateDataSaveTypeBeans = new ArrayList<>();
        HeartRateDataSaveTypeBean normal = new HeartRateDataSaveTypeBean(normalType.mTypeName, normalType.resId);
        HeartRateDataSaveTypeBean walk = new HeartRateDataSaveTypeBean(walkType.mTypeName, walkType.resId);
        HeartRateDataSaveTypeBean sports = new HeartRateDataSaveTypeBean(sportsType.mTypeName, sportsType.resId);
        HeartRateDataSaveTypeBean rest = new HeartRateDataSaveTypeBean(restType.mTypeName, restType.resId);
        HeartRateDataSaveTypeBean prxd = new HeartRateDataSaveTypeBean(prxdType.mTypeName, prxdType.resId);
        HeartRateDataSaveTypeBean gdyl = new HeartRateDataSaveTypeBean(gdylType.mTypeName, gdylType.resId);
        HeartRateDataSaveTypeBean yqmm = new HeartRateDataSaveTypeBean(yqmmType.mTypeName, yqmmType.resId);
        HeartRateDataSaveTypeBean zznm = new HeartRateDataSaveTypeBean(zznmType.mTypeName, zznmType.resId);

        // List order is the order the adapter receives: normal, walk, sport, rest, then prxd,
        // gdyl, yqmm and zznm.
        mHeartRateDataSaveTypeBeans.add(normal);
        mHeartRateDataSaveTypeBeans.add(walk);
        mHeartRateDataSaveTypeBeans.add(sports);
        mHeartRateDataSaveTypeBeans.add(rest);
        mHeartRateDataSaveTypeBeans.add(prxd);
        mHeartRateDataSaveTypeBeans.add(gdyl);
        mHeartRateDataSaveTypeBeans.add(yqmm);
        mHeartRateDataSaveTypeBeans.add(zznm);
    }

}
