/*
 * Shows a static tips screen whose toolbar back arrow finishes the activity. A status bar spacer
 * is inserted at index 0 of the app bar after the action bar is set up, so the toolbar sits below
 * the status bar.
 */
package com.oplus.heartrate.detect.activity;

import android.os.Bundle;
import android.view.View;

import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.base.BaseActivity;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.StatusBarUtil;

public class HeartRateTipsActivity extends BaseActivity {

    public static final String TAG = "HeartRateResultActivity";

    protected AppBarLayout mAppBarLayout;
    protected COUIToolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OplusLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_heart_rate_tips);
        mAppBarLayout = findViewById(R.id.appBarLayout);
        initActionBar();
        View statusBarView = StatusBarUtil.getStatusBarView(this);
        mAppBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
    }

    /**
     * setSupportActionBar must come before getSupportActionBar. The white title color is set after
     * the text appearance so it is applied last, and the navigation click finishes the activity
     * directly.
     */
    public void initActionBar() {
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this);
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setTitleTextAppearance(this, R.style.ToolbarTitle);
        mToolBar.setTitle(getResources().getString(R.string.heart_rate_tips_tile));
        mToolBar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolBar.setNavigationIcon(R.drawable.coui_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
