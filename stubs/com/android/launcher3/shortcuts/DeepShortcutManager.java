// Stand-in for Launcher3's DeepShortcutManager: queries app shortcuts through LauncherApps.
package com.android.launcher3.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class DeepShortcutManager {
    private static DeepShortcutManager sInstance;
    private final LauncherApps mLauncherApps;

    private DeepShortcutManager(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) sInstance = new DeepShortcutManager(context.getApplicationContext());
        return sInstance;
    }

    /** Shortcuts matching flags (LauncherApps.ShortcutQuery.FLAG_*); empty when the query is not allowed. */
    public List<ShortcutInfoCompat> query(int flags, String packageName, ComponentName activity,
                                          List<String> shortcutIds, UserHandle user) {
        List<ShortcutInfoCompat> result = new ArrayList<>();
        LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery().setQueryFlags(flags)
                .setPackage(packageName).setActivity(activity).setShortcutIds(shortcutIds);
        try {
            List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(q, user);
            if (shortcuts != null) for (ShortcutInfo s : shortcuts) result.add(new ShortcutInfoCompat(s));
        } catch (SecurityException | IllegalStateException | UnsupportedOperationException e) {
            // Only the default launcher, with the user unlocked, may query shortcuts.
        }
        return result;
    }
}
