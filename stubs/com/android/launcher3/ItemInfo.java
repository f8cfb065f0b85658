// Stand-in for Launcher3's ItemInfo: the data of one item on the home screen or in the drawer.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

public class ItemInfo {
    public CharSequence title;
    public int itemType;
    /**
     * Starts on the desktop here; Launcher3's ItemInfo starts at NO_ID.
     */
    public int container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
    public UserHandle user = Process.myUserHandle();
    public boolean isMask;
    public boolean showMaskIcon;

    public Intent getIntent() {
        return null;
    }

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }
}
