/*
 * Compares the offline flag before and after each connectivity broadcast.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.Utilities;

import projekt.launcher.App;

/** Keeps App.offline up to date; when the network comes back, the licence check runs again. */
public final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasOffline = App.offline;
        App.offline = !Utilities.isOnline(context);
        // Only the step from offline to online reruns updateKeyService, and only while an App
        // instance exists.
        if (wasOffline && !App.offline && App.get() != null) App.get().updateKeyService();
    }
}
