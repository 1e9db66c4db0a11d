package com.garberex.appcompat.util;

/**
 * Holds the callback of a page that reacts to a tap on the status bar.
 */
public class COUIStatusBarResponseUtil {

    /**
     * Told when the status bar above the page is tapped.
     */
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }
}
