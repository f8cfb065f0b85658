/*
 * Ties the system minute tick to one SmartspaceView. ACTION_TIME_TICK reaches only receivers
 * registered in code, so an instance must be registered at runtime for these refreshes to happen.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import projekt.launcher.views.smartspace.SmartspaceView;

/**
 * Refreshes the smartspace every minute (ACTION_TIME_TICK), so the next event and weather follow.
 */
public class MinuteTickReceiver extends BroadcastReceiver {
    public final SmartspaceView view;

    public MinuteTickReceiver(SmartspaceView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        view.refresh();
    }
}
