/*
 * Builds a text-search intent for a fixed package each time getIntent is called. The intent
 * carries the search bar's current on-screen rectangle as its source bounds.
 */
package app.drawer.folder;

import android.content.Intent;
import android.graphics.Rect;

import projekt.launcher.views.qsb.AllAppsQsbLayout;

/**
 * The Google app's text-search request for a tap on the search bar, anchored on the bar's bounds.
 */
public class QsbTapRequest {
    public final AllAppsQsbLayout qsb;
    public final boolean isHotseat;

    public QsbTapRequest(AllAppsQsbLayout qsb, boolean isHotseat) {
        this.qsb = qsb;
        this.isHotseat = isHotseat;
    }

    public Intent getIntent() {
        int[] pos = new int[2];
        // Screen coordinates are read at call time, so the bounds follow the bar if it has moved
        // since construction.
        qsb.getLocationOnScreen(pos);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        Intent intent = new Intent("com.google.nexuslauncher.FAST_TEXT_SEARCH")
                .setPackage("com.google.android.googlequicksearchbox")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Bounds are left, top, right, bottom: a bar at (32, 1800) sized 1016×144 gives Rect(32,
        // 1800, 1048, 1944).
        intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + qsb.getWidth(), pos[1] + qsb.getHeight()));
        return intent;
    }
}
