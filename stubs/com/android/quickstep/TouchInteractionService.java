// Stand-in for Quickstep's TouchInteractionService: the recents service; sConnected is true while
// the system is bound to it (never, here, since it is only the platform that binds it).
package com.android.quickstep;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class TouchInteractionService extends Service {
    public static boolean sConnected;

    @Override
    public IBinder onBind(Intent intent) {
        sConnected = true;
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sConnected = false;
        return false;
    }
}
