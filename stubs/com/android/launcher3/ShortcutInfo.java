// Stand-in for Launcher3's ShortcutInfo: an app shortcut (here: a drawer folder/tab entry) whose
// title alias is kept in the IconCache database under its component string.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;

public class ShortcutInfo extends ItemInfoWithIcon {
    public String componentName;
    public boolean isDrawerFolder;
    public Intent intent;

    public ShortcutInfo(AppInfo info) {
        title = info.title;
        user = info.user;
        iconBitmap = info.iconBitmap;
        itemType = info.itemType;
        intent = new Intent(info.intent);
        componentName = info.componentName.flattenToShortString();
        IconCache cache = LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mIconCache;
        String alias = cache == null ? null : cache.getItemValue(componentName, "titleAlias");
        if (alias != null) title = alias;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public ComponentName getTargetComponent() {
        return componentName != null ? ComponentName.unflattenFromString(componentName) : super.getTargetComponent();
    }

    /** Stores value in column of this item's row. */
    public void updateDatabase(String value, String column) {
        LauncherAppState.INSTANCE.mIconCache.setItemValue(componentName, column, value);
    }
}
