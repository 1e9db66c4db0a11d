/*
 * Hosts a two-page pager whose first page is the detection fragment and whose second is the
 * history fragment, with tab titles taken from string resources. The pager adapter and tab
 * mediator are attached only after the app bar's first layout pass, once the toolbar, tab and
 * status bar heights are known. A result launcher opens the save screen, and on an OK result
 * carrying a type name and save date it switches to the history page and refreshes it. The history
 * fragment drives a delete mode through showDeleteDataMode, notifySelectCount and cancelDelete,
 * which swap the app bar for a delete header and lock paging.
 */
package com.oplus.heartrate.detect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.garberex.appcompat.widget.tablayout.COUITabLayoutMediator;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.adapter.HeartRateHistoryDataAdapter;
import com.oplus.heartrate.detect.base.BaseTabActivity;
import com.oplus.heartrate.detect.fragment.HeartRateDetectPageFragment;
import com.oplus.heartrate.detect.fragment.HeartRateHistoryDataPageFragment;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.ScreenUtils;
import com.oplus.heartrate.detect.utils.StatusBarUtil;
import com.oplus.heartrate.detect.utils.Util;

import java.util.List;

public class HeartRateMainActivity extends BaseTabActivity {

    public static final String TAG = "HeartRateMainActivity";

    private HeartRatePagerAdapter mViewPagerAdapter;
    /**
     * Cached page fragments, filled lazily by createFragment or, after recreation, by
     * restoreFragment; either may still be null, so every caller checks first.
     */
    private HeartRateDetectPageFragment mHeartRateDetectPageFragment;
    private HeartRateHistoryDataPageFragment mHeartRateHistoryDataPageFragment;
    private COUITabLayoutMediator mTabLayoutMediator;
    /**
     * Two tab titles whose length is the adapter's item count, so they must be set before the
     * adapter is attached; the layout callback that attaches it runs after onCreate fills them.
     */
    private String[] mTabNames;

    private LinearLayout mDeleteParentView;
    private ImageButton mDeleteCancelButton;
    private TextView mDeleteCountTextView;
    private COUICheckBox mDeleteAllCheckBox;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The contract ignores the input intent's target and builds a
     * fresh intent for the save screen, copying only the data-number extra, which defaults to 0.
     */
    public ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(
        new ActivityResultContract<Intent, ActivityResult>() {

            @Override
            public Intent createIntent(Context context, Intent intent) {
                Intent component = new Intent(context, HeartRateDataSaveActivity.class);
                component.putExtra(HeartRateDataSaveActivity.HEART_RATE_DATA_NUM,
                        intent.getIntExtra(HeartRateDataSaveActivity.HEART_RATE_DATA_NUM, 0));
                return component;
            }

            @Override
            public ActivityResult parseResult(int resultCode, Intent intent) {
                // A null result intent is only logged; the ActivityResult still carries the code,
                // and the callback checks getData() for null itself.
                if (intent == null) {
                    OplusLog.d(TAG, "parseResult intent == null");
                }
                OplusLog.d(TAG, "parseResult resultCode = " + resultCode);
                return new ActivityResult(resultCode, intent);
            }
        }, result -> {
            OplusLog.d(TAG, "onActivityResult");
            if (result == null) {
                OplusLog.d(TAG, "onActivityResult result == null");
                return;
            }
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                String typeName = result.getData().getStringExtra(HeartRateDataSaveActivity.TYPE_NAME);
                String saveDate = result.getData().getStringExtra(HeartRateDataSaveActivity.SAVE_DATE);
                // Both strings must be non-empty, and a missing rate extra reads as 0. The pager
                // moves to the history page before the refresh is requested.
                if (!TextUtils.isEmpty(typeName) && !TextUtils.isEmpty(saveDate)) {
                    int rateValue = result.getData().getIntExtra(HeartRateDataSaveActivity.RATE_VALUE, 0);
                    mViewPager.setCurrentItem(TAB_INDEX_1);
                    if (mHeartRateHistoryDataPageFragment != null) {
                        mHeartRateHistoryDataPageFragment.refreshData(typeName, saveDate, rateValue);
                    }
                }
            }
        }
    );

    /**
     * Any state other than all, including a partial check, clears every selection.
     */
    private COUICheckBox.OnStateChangeListener mOnCheckedChangeListener = new COUICheckBox.OnStateChangeListener() {
        @Override
        public void onStateChanged(COUICheckBox checkBox, int state) {
            if (state == COUICheckBox.SELECT_ALL) {
                selectAll();
            } else {
                unSelectAll();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OplusLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        mAppBarLayout = findViewById(R.id.appBarLayout);
        initActionBar();
        initViewPager();
        // One-shot listener that removes itself first, so later layout passes do not build a
        // second adapter or attach the mediator twice.
        mAppBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAppBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Top margin is the sum of the three heights; for example, 56 + 48 + 24 px gives
                // 128 px.
                mMarginTop = mToolBar.getHeight() + mTabLayout.getHeight() + ScreenUtils.getStatusBarHeight(HeartRateMainActivity.this);
                mViewPagerAdapter = new HeartRatePagerAdapter(HeartRateMainActivity.this);
                // An exception from setAdapter or attach is only logged, which leaves the pager
                // without pages.
                try {
                    mViewPager.setAdapter(mViewPagerAdapter);
                    mCurrentFragmentIndex = mViewPager.getCurrentItem();
                    mTabLayoutMediator.attach();
                } catch (Exception e) {
                    OplusLog.e(TAG, "setAdapter error:" + e.getMessage());
                }
            }
        });

        View statusBarView = StatusBarUtil.getStatusBarView(this);
        // Inserted at index 0 so the status bar spacer sits above the toolbar inside the app bar.
        mAppBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
        initView();
        mTabNames = new String[2];
        mTabNames[0] = getResources().getString(R.string.fragment_detect_name);
        mTabNames[1] = getResources().getString(R.string.fragment_record_name);
        // After recreation the fragment manager has already re-added the pager fragments, so the
        // fields are pointed at those instances rather than left null for createFragment to
        // replace.
        if (savedInstanceState != null) {
            restoreFragment();
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Takes the first instance of each fragment type found; because of the null checks, later
     * instances of the same type and already-set fields are left alone.
     */
    private void restoreFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof HeartRateDetectPageFragment && mHeartRateDetectPageFragment == null) {
                mHeartRateDetectPageFragment = (HeartRateDetectPageFragment) fragments.get(i);
            }
            if (fragments.get(i) instanceof HeartRateHistoryDataPageFragment && mHeartRateHistoryDataPageFragment == null) {
                mHeartRateHistoryDataPageFragment = (HeartRateHistoryDataPageFragment) fragments.get(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returning false when the menu or the settings action view is missing means no options menu
     * is shown. The click listener goes on the action view because a custom action view does not
     * trigger onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.main_activity_action_icon, menu);
        MenuItem settingItem = menu.findItem(R.id.settings);
        if (settingItem == null || settingItem.getActionView() == null) {
            return false;
        }
        settingItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HeartRateMainActivity.this, HeartRateTipsActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the detection fragment is told to re-layout its image view; nothing happens if it
        // has not been created yet.
        if (mHeartRateDetectPageFragment != null) {
            mHeartRateDetectPageFragment.reLayoutFPImageView();
        }
    }

    /**
     * Any index other than the two tab indices is ignored, so a bad value never reaches the pager.
     */
    public void setCurrentFragment(int fragment) {
        if (fragment != TAB_INDEX_0 && fragment != TAB_INDEX_1) {
            return;
        }
        mViewPager.setCurrentItem(fragment);
    }

    /**
     * Text is set in order of priority: first the count, then the select-all text when isSelectAll
     * is true, and finally the zero text, which wins even over select-all. For example, count 3
     * with isSelectAll false shows the plural text for 3 and puts the checkbox in the none state.
     */
    public void notifySelectCount(int selectCount, boolean isSelectAll) {
        if (mDeleteCountTextView == null) {
            return;
        }
        // Quantity 1 is passed for exactly one item and 2 for any other count, including 0, which
        // is later overwritten.
        String countText = String.format(getResources().getQuantityString(R.plurals.heart_rate_save_data_select, selectCount == 1 ? 1 : 2, selectCount));
        mDeleteCountTextView.setText(countText);
        if (isSelectAll) {
            mDeleteCountTextView.setText(getResources().getString(R.string.heart_rate_save_data_select_all));
            // The listener is detached while the state is set, so this programmatic change does
            // not call selectAll or unSelectAll back into the fragment. It is reattached once the
            // state is set.
            mDeleteAllCheckBox.setOnStateChangeListener(null);
            mDeleteAllCheckBox.setState(COUICheckBox.SELECT_ALL);
        } else {
            mDeleteAllCheckBox.setOnStateChangeListener(null);
            mDeleteAllCheckBox.setState(COUICheckBox.SELECT_NONE);
        }
        mDeleteAllCheckBox.setOnStateChangeListener(mOnCheckedChangeListener);
        if (selectCount == 0) {
            mDeleteCountTextView.setText(getResources().getString(R.string.heart_rate_save_data_select_zero));
        }
    }

    /**
     * INVISIBLE keeps the app bar's space in the layout while the delete header covers it. Swiping
     * and tabs are locked until cancelDelete. Nothing changes if the delete header was not found.
     */
    public void showDeleteDataMode(boolean needCheckBox) {
        if (mDeleteParentView != null) {
            mDeleteParentView.setVisibility(View.VISIBLE);
            mAppBarLayout.setVisibility(View.INVISIBLE);
            mViewPager.setUserInputEnabled(false);
            mTabLayout.setEnabled(false);
            if (needCheckBox) {
                // The state is set before the listener is attached, so forcing select-all here
                // does not call selectAll on the fragment.
                mDeleteAllCheckBox.setState(COUICheckBox.SELECT_ALL);
            }
            mDeleteAllCheckBox.setOnStateChangeListener(mOnCheckedChangeListener);
        }
    }

    public void enableSmooth() {
        mViewPager.setUserInputEnabled(true);
    }

    public void disableSmooth() {
        mViewPager.setUserInputEnabled(false);
    }

    private void initViewPager() {
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.viewPager);
        // With two pages, a limit of 2 keeps both fragments alive, so the cached references stay
        // attached while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        // Child 0 of a ViewPager2 is its internal RecyclerView; turning off its nested scrolling
        // stops it from taking part in the app bar's nested scroll.
        mViewPager.getChildAt(0).setNestedScrollingEnabled(false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        mTabLayout.addOnTabSelectedListener(new COUITabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(COUITabLayout.Tab tab) {
                // Keeps the shared current-index field in step with the tab the user picks.
                mCurrentFragmentIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(COUITabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(COUITabLayout.Tab tab) {
            }
        });

        // Binds each tab's title by position from mTabNames; attach is deferred to the layout
        // callback in onCreate.
        mTabLayoutMediator = new COUITabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> tab.setText(mTabNames[position]));

        mDeleteParentView = findViewById(R.id.linear_layout_delete_parent);

        mDeleteCancelButton = findViewById(R.id.button_delete_cancel);
        mDeleteCountTextView = findViewById(R.id.tv_delete_count);
        mDeleteAllCheckBox = findViewById(R.id.checkBox_select_all);

        View statusBarView = StatusBarUtil.getStatusBarView(this);
        // Spacer at index 0 so the delete header also starts below the status bar.
        mDeleteParentView.addView(statusBarView, 0);

        mDeleteCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDelete();
            }
        });

        Util.reverseColor(mDeleteCancelButton);
    }

    private void initView() {

    }

    /**
     * setSupportActionBar must run before getSupportActionBar, or the latter has no toolbar to
     * return. The navigation arrow finishes the activity directly rather than going through
     * onBackPressed, so it closes even in delete mode.
     */
    public void initActionBar() {
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this);
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setTitle(R.string.app_name);
        mToolBar.setTitleTextColor(getResources().getColor(R.color.gray_70));
        mToolBar.setNavigationIcon(R.drawable.coui_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OplusLog.d(TAG, "actionBar click finish");
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back leaves delete mode instead of closing. If the history
        // page does not exist yet, back always closes.
        if (mHeartRateHistoryDataPageFragment == null) {
            OplusLog.d(TAG, "onBackPressed click finish 1");
            finish();
        } else {
            // The fragment's UI type decides whether back only leaves delete mode or closes the
            // activity.
            if (mHeartRateHistoryDataPageFragment.getUIType() == HeartRateHistoryDataAdapter.MODE_TYPE_DELETE_DATA) {
                OplusLog.d(TAG, "onBackPressed click exit delete mode");
                cancelDelete();
            } else {
                OplusLog.d(TAG, "onBackPressed click finish 2");
                finish();
            }
        }

    }

    /**
     * Reverses showDeleteDataMode and is called from both the cancel button and back. Paging and
     * tabs are re-enabled even if the delete header is missing. The checkbox listener is removed
     * before the reset so no unSelectAll is fired, and it stays detached until showDeleteDataMode
     * or notifySelectCount attaches it again.
     */
    public void cancelDelete() {
        if (mDeleteParentView != null) {
            mDeleteParentView.setVisibility(View.GONE);
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
        if (mHeartRateHistoryDataPageFragment != null) {
            mHeartRateHistoryDataPageFragment.exitDeleteMode();
        }
        mViewPager.setUserInputEnabled(true);
        mTabLayout.setEnabled(true);
        mDeleteAllCheckBox.setOnStateChangeListener(null);
        mDeleteAllCheckBox.setState(COUICheckBox.SELECT_NONE);
    }

    /**
     * Forwards to the history fragment and does nothing if that fragment does not exist.
     */
    private void selectAll() {
        if (mHeartRateHistoryDataPageFragment != null) {
            mHeartRateHistoryDataPageFragment.selectAllData();
        }
    }

    private void unSelectAll() {
        if (mHeartRateHistoryDataPageFragment != null) {
            mHeartRateHistoryDataPageFragment.unSelectAllData();
        }
    }

    /**
     * Maps TAB_INDEX_1 to the history fragment and TAB_INDEX_0 to the detection fragment, reusing
     * the cached instance when one exists. Any other position throws. The item count follows
     * mTabNames, which has two entries.
     */
    private class HeartRatePagerAdapter extends MyFragmentPagerAdapter {

        public HeartRatePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case TAB_INDEX_1:
                    if (mHeartRateHistoryDataPageFragment == null) {
                        mHeartRateHistoryDataPageFragment = new HeartRateHistoryDataPageFragment();
                    }
                    return mHeartRateHistoryDataPageFragment;
                case TAB_INDEX_0:
                    if (mHeartRateDetectPageFragment == null) {
                        mHeartRateDetectPageFragment = new HeartRateDetectPageFragment();
                    }
                    return mHeartRateDetectPageFragment;
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }
        }

        @Override
        public int getItemCount() {
            return mTabNames.length;
        }
    }
}
