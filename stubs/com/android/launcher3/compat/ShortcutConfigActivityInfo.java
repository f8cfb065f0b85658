// Stand-in for Launcher3's ShortcutConfigActivityInfo: an activity that configures a home-screen shortcut.
package com.android.launcher3.compat;

import android.content.pm.LauncherActivityInfo;

import com.android.launcher3.ShortcutInfo;

public class ShortcutConfigActivityInfo {
    public static class ShortcutConfigActivityInfoVO extends ShortcutConfigActivityInfo {
        /**
         * The activity info is dropped here; Launcher3 keeps it and uses it for the shortcut's
         * component, user, label and icon.
         */
        public ShortcutConfigActivityInfoVO(LauncherActivityInfo info) {
        }

        public ShortcutInfo createShortcutInfo() {
            return null;
        }
    }
}
