/*
 * Forwards each received broadcast's "time-zone" string extra to
 * AdaptiveIconFactory.updateTimeZone, together with the factory given at construction.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeZoneReceiver extends BroadcastReceiver {
    public final AdaptiveIconFactory controller;

    public TimeZoneReceiver(AdaptiveIconFactory controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the intent has no "time-zone" extra, and that null is
        // passed on.
        AdaptiveIconFactory.updateTimeZone(controller, intent.getStringExtra("time-zone"));
    }
}
