// Stand-in for Launcher3's LauncherState: the home screen (NORMAL) or the all-apps drawer.
package com.android.launcher3;

public class LauncherState {
    public static final LauncherState NORMAL = new LauncherState();
    public static final LauncherState ALL_APPS = new LauncherState();
}
