// Stand-in for Launcher3's InstallShortcutReceiver: makes a shortcut item from an activity.
package com.android.launcher3;

import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

public class InstallShortcutReceiver {
    public static ShortcutInfo fromActivityInfo(LauncherActivityInfo info, UserHandle user) {
        AppInfo app = new AppInfo(LauncherAppState.INSTANCE.mContext, info, user);
        LauncherAppState.INSTANCE.mIconCache.getTitleAndIcon(app, info);
        return new ShortcutInfo(app);
    }
}
