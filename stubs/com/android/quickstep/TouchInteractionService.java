// Stand-in for Quickstep's TouchInteractionService: the recents service; sConnected is true while
// the system is bound to it. The system's overview proxy calls transaction 1 (onOverviewToggle,
// the recents button / swipe up from an app): the launcher's OverviewCallbacks close all windows.
package com.android.quickstep;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class TouchInteractionService extends Service {
    public static boolean sConnected;

    @Override
    public IBinder onBind(Intent intent) {
        sConnected = true;
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // No interface token is read or checked, unlike an AIDL-generated stub, and every
                // other code returns false.
                if (code != FIRST_CALL_TRANSACTION) return false;
                OverviewCallbacks.get(TouchInteractionService.this).closeAllWindows();
                return true;
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sConnected = false;
        return false;
    }
}
