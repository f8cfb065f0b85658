// Stand-in for Launcher3's ShortcutInfoCompat, made from a platform app shortcut.
package com.android.launcher3.shortcuts;

import android.content.pm.ShortcutInfo;

public class ShortcutInfoCompat {
    /**
     * The shortcut is dropped here; Launcher3 keeps it.
     */
    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
    }
}
