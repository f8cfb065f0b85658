// Stand-in for Launcher3's InvariantDeviceProfile: the grid and icon sizes of this device.
package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

public class InvariantDeviceProfile {
    /**
     * Fixed 5 by 4 grid here; Launcher3 picks its grid from the closest display profile.
     */
    public int numRows = 5;
    public int numColumns = 4;
    public int numColumnsOriginal = 4;
    public int numHotseatIcons = 4;
    public float iconSize = 48;
    public int fillResIconDpi;

    public InvariantDeviceProfile(Context context) {
        // One density bucket above the screen's, as Launcher3 does for sharp icons.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        fillResIconDpi = dpi <= DisplayMetrics.DENSITY_MEDIUM ? DisplayMetrics.DENSITY_HIGH
                : dpi <= DisplayMetrics.DENSITY_HIGH ? DisplayMetrics.DENSITY_XHIGH
                : dpi <= DisplayMetrics.DENSITY_XHIGH ? DisplayMetrics.DENSITY_XXHIGH : DisplayMetrics.DENSITY_XXXHIGH;
    }

    public DeviceProfile getDeviceProfile(Context context) {
        return new DeviceProfile(context, this);
    }
}
