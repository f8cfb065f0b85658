// Stand-in for Launcher3's PageIndicator: shows how many pages there are and which one is current.
package com.android.launcher3.pageindicators;

public interface PageIndicator {
    void setMarkersCount(int numMarkers);

    void setActiveMarker(int activePage);
}
