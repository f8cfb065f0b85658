// Stand-in for Launcher3's AllAppsTransitionController: how far the drawer slides; the search bar
// shortens the range by its offset.
package com.android.launcher3.allapps;

import android.view.View;

public class AllAppsTransitionController {
    /** A widget shown under the hotseat (none here). */
    public View mBottomWidget;
    public float mScrollRangeDelta;

    public void setScrollRangeDelta(float delta) {
        mScrollRangeDelta = delta;
    }
}
