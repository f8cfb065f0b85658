// Stand-in for Launcher3's PendingAddItemInfo: an item being dropped on the home screen.
package com.android.launcher3;

import android.content.ComponentName;

public class PendingAddItemInfo extends ItemInfo {
    public ComponentName componentName;
}
