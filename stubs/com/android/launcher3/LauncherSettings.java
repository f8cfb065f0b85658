// Stand-in for Launcher3's LauncherSettings: item type and container constants.
package com.android.launcher3;

public class LauncherSettings {
    public static class Favorites {
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_ALL_APPS = -104;
    }
}
