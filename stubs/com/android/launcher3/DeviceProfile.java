// Stand-in for Launcher3's DeviceProfile: pixel sizes of the home screen parts for this display.
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DeviceProfile {
    public final InvariantDeviceProfile inv;
    public final Rect workspacePadding = new Rect();
    public final int iconSizePx, iconTextSizePx, workspaceCellPaddingXPx, hotseatBarSizePx,
            defaultPageSpacingPx, hotseatIconDrawablePaddingPx;
    private final boolean mVerticalBar;

    public DeviceProfile(Context context, InvariantDeviceProfile inv) {
        this.inv = inv;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        iconSizePx = px(dm, inv.iconSize);
        // This stub fixes the label size at 12dp, while Launcher3 derives it from the grid's
        // iconTextSize in sp and scales it.
        iconTextSizePx = px(dm, 12);
        workspaceCellPaddingXPx = px(dm, 8);
        // The dock row (96dp in launcher.xml) and the page indicator's band above it.
        hotseatBarSizePx = px(dm, 128);
        defaultPageSpacingPx = px(dm, 16);
        hotseatIconDrawablePaddingPx = px(dm, 8);
        mVerticalBar = config.orientation == Configuration.ORIENTATION_LANDSCAPE && config.smallestScreenWidthDp < 600;
        workspacePadding.set(px(dm, 8), 0, px(dm, 8), hotseatBarSizePx);
    }

    private static int px(DisplayMetrics dm, float dp) {
        return Math.round(dp * dm.density);
    }

    /** True for phones in landscape, where the hotseat is a vertical bar at the side. */
    public boolean isVerticalBarLayout() {
        return mVerticalBar;
    }
}
