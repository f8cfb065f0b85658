// Stand-in for Launcher3's AllAppsTransitionController: the drawer's slide. The search bar hands it
// an offset of the slide's range, which this stand-in's drawer does not use.
package com.android.launcher3.allapps;

import android.view.View;

public class AllAppsTransitionController {
    /** A widget shown under the hotseat (none here). */
    public View mBottomWidget;

    public void setScrollRangeDelta(float delta) {
    }
}
