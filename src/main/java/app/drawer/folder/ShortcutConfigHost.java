/*
 * Captures an activity info and its user once, at construction. The static getters read them back
 * from a given host, and getUser returns the copied value rather than asking the info again.
 */
package app.drawer.folder;

import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

/**
 * The activity and user a shortcut is configured for (ShortcutActivityInfo builds the shortcut from them).
 */
public class ShortcutConfigHost {
    public final LauncherActivityInfo activityInfo;
    public final UserHandle user;

    public ShortcutConfigHost(LauncherActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        // Reading the user here means a null activityInfo fails in the constructor with
        // NullPointerException.
        this.user = activityInfo.getUser();
    }

    public static LauncherActivityInfo getActivityInfo(ShortcutConfigHost host) {
        return host.activityInfo;
    }

    public static UserHandle getUser(ShortcutConfigHost host) {
        return host.user;
    }
}
