package com.oplus.heartrate.detect.view;

/**
 * Implemented by views that mark which page of a paged list is showing.
 */
public interface PageIndicator {
    /**
     *  Set the current indicator
     */
    void setActiveMarker(int index);

    /**
     *  Change the current indicator position and offset.
     */
    void setScroll(int position, int positionOffset);

    /**
     *  Set the total indicators count ;
     */
    void setMarkersCount(int markersCount);
}
