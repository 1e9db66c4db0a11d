/*
 * Base activity for tabbed screens. It holds the tab layout, toolbar, app bar, top margin and
 * ViewPager2 that subclasses set up, and it tracks which tab is selected. It also nests an
 * abstract FragmentStateAdapter whose subclasses supply the pages.
 */
package com.oplus.heartrate.detect.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public class BaseTabActivity extends BaseActivity {
    protected static final int TAB_INDEX_0 = 0;
    protected static final int TAB_INDEX_1 = 1;
    protected static final int TAB_INDEX_2 = 2;

    protected COUITabLayout mTabLayout;
    protected ViewPager2 mViewPager;
    protected COUIToolbar mToolBar;
    protected int mMarginTop;
    protected AppBarLayout mAppBarLayout;
    /**
     * Starts on the first tab until a subclass changes it.
     */
    protected int mCurrentFragmentIndex = TAB_INDEX_0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract class MyFragmentPagerAdapter extends FragmentStateAdapter {
        public MyFragmentPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            return super.containsItem(itemId);
        }

        /**
         * Delegates to the default, which uses the position as the id; ids changed here must stay
         * consistent with containsItem.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }
}
