// Stand-in for Launcher3's AppInfo: one launcher activity shown in the all-apps drawer.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

public class AppInfo extends ItemInfoWithIcon {
    public ComponentName componentName;
    public Intent intent;

    /**
     * The context goes unused here and no quiet-profile or disabled flags are set, unlike
     * Launcher3's constructor.
     */
    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        componentName = info.getComponentName();
        title = info.getLabel();
        this.user = user;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        container = LauncherSettings.Favorites.CONTAINER_ALL_APPS;
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
