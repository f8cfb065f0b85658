// Stand-in for Launcher3's SystemShortcut: one option row (icon, label, action) of an item's popup.
package com.android.launcher3.popup;

import android.view.View;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

public class SystemShortcut {
    public int iconResId;
    public int labelResId;

    public SystemShortcut() {
    }

    public SystemShortcut(int iconResId, int labelResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    /** What a click on the row does; null means the row is not shown. */
    public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
        // Always null, unlike Launcher3, whose base method is abstract.
        return null;
    }
}
