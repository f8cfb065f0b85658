// Stand-in for Launcher3's DrawableFactory: makes the drawable an item's icon is shown with.
package com.android.launcher3.graphics;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.ItemInfoWithIcon;

public class DrawableFactory {
    public FastBitmapDrawable newIcon(ItemInfoWithIcon info) {
        // The item's disabled state is not applied here, unlike Launcher3's factory, which marks
        // the drawable disabled so that a disabled item's icon is greyed out.
        return new FastBitmapDrawable(info == null ? null : info.iconBitmap, 0);
    }
}
