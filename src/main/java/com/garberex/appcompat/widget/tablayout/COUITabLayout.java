package com.garberex.appcompat.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip over a pager. Tabs and their listeners are material's {@link TabLayout.Tab} and
 * {@link TabLayout.OnTabSelectedListener}. A disabled layout also disables its tabs, so no tab
 * can be selected by a tap while it is disabled.
 */
public class COUITabLayout extends TabLayout {

    public COUITabLayout(Context context) {
        super(context);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.view.setEnabled(enabled);
            }
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // A tab added while the layout is disabled starts disabled too.
        tab.view.setEnabled(isEnabled());
    }
}
