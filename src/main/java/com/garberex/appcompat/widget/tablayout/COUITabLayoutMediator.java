package com.garberex.appcompat.widget.tablayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Keeps a {@link COUITabLayout} and a {@link ViewPager2} in step: a tab tap moves the pager and a
 * swipe moves the selected tab. The labels come from the given strategy, one call per tab.
 */
public class COUITabLayoutMediator {
    private final TabLayoutMediator mMediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, ViewPager2 viewPager,
            TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy) {
        mMediator = new TabLayoutMediator(tabLayout, viewPager, tabConfigurationStrategy);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set before this call.
     */
    public void attach() {
        mMediator.attach();
    }
}
