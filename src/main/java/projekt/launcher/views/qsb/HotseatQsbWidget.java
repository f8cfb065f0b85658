/*
 * Computes the bottom offset of the dock's search bar from the device profile and the window
 * insets.
 */
package projekt.launcher.views.qsb;

import android.graphics.Rect;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;

import projekt.launcher.R;

/**
 * Placement of the dock's search bar.
 */
public class HotseatQsbWidget {

    /**
     * Distance from the screen bottom to the dock's search bar: the bottom inset plus the half of
     * the dock bar that the bar's own height leaves free.
     */
    public static int getInset(Launcher launcher, Rect insets) {
        DeviceProfile grid = launcher.getDeviceProfile();
        int qsbHeight = launcher.getResources().getDimensionPixelSize(R.dimen.qsb_widget_height);
        // Centers the bar in the dock. For example, a 200 px dock, a 48 px bar and a 24 px inset
        // give 24 + (200 - 48) / 2 = 100. A bar taller than the dock adds nothing to the inset.
        return insets.bottom + Math.max(0, (grid.hotseatBarSizePx - qsbHeight) / 2);
    }
}
