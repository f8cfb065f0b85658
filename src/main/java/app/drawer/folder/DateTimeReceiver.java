/*
 * Passes one flag to the clock view for each broadcast it receives.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import projekt.launcher.views.smartspace.IcuDateTextView;

/**
 * Updates the clock text on each minute tick; a time or time-zone change also rebuilds the
 * pattern.
 */
public class DateTimeReceiver extends BroadcastReceiver {
    public final IcuDateTextView view;

    public DateTimeReceiver(IcuDateTextView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A minute tick passes false for a plain refresh; any other action passes true, so a
        // time-zone change, for example, rebuilds the pattern.
        view.updateDate(!Intent.ACTION_TIME_TICK.equals(intent.getAction()));
    }
}
