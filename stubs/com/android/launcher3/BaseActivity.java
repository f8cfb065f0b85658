// Stand-in for Launcher3's BaseActivity: an Activity holding its DeviceProfile and start state.
package com.android.launcher3;

import android.app.Activity;

public class BaseActivity extends Activity {
    public DeviceProfile mDeviceProfile;
    protected boolean mStarted;
    /** Set while an app launched from here is opening; cleared when this activity stops. */
    protected boolean mForceInvisible;

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isForceInvisible() {
        return mForceInvisible;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onStop() {
        mStarted = false;
        mForceInvisible = false;
        super.onStop();
    }
}
