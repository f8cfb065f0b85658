// Stand-in for Launcher3's ShortcutInfoCompat: wraps a platform app shortcut.
package com.android.launcher3.shortcuts;

import android.content.pm.ShortcutInfo;

public class ShortcutInfoCompat {
    public final ShortcutInfo mShortcutInfo;

    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }
}
