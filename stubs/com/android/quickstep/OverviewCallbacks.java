// Stand-in for Quickstep's OverviewCallbacks: told when the recents overview closes all windows.
package com.android.quickstep;

public class OverviewCallbacks {
    public void closeAllWindows() {
    }
}
