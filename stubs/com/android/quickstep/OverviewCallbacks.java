// Stand-in for Quickstep's OverviewCallbacks: told when the recents overview closes all windows.
// get() makes the class named by R.string.overview_callbacks_class (the app's override), as Quickstep does.
package com.android.quickstep;

import android.content.Context;

import com.android.launcher3.R;

public class OverviewCallbacks {
    public static OverviewCallbacks get(Context context) {
        try {
            return (OverviewCallbacks) Class.forName(context.getString(R.string.overview_callbacks_class))
                    .getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            return new OverviewCallbacks();
        }
    }

    public void closeAllWindows() {
    }
}
