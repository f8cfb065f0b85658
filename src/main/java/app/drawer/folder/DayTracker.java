/*
 * The constructor registers a CalendarChangeReceiver and gives it this tracker, so the receiver
 * and the tracker share lastDayOfMonth.
 */
package app.drawer.folder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;

/**
 * Remembers the last day of month seen, and registers the receiver that refreshes the calendar
 * icon when the date changes.
 */
public class DayTracker {
    // 0 until the first broadcast, so that one always refreshes.
    public int lastDayOfMonth;

    public DayTracker(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Before N, DATE_CHANGED is unreliable, so every minute tick is checked instead.
        if (!Utilities.ATLEAST_NOUGAT) filter.addAction(Intent.ACTION_TIME_TICK);
        // Through this Handler, broadcasts arrive on the launcher worker thread, not the main
        // thread.
        context.registerReceiver(new CalendarChangeReceiver(this), filter, null,
                new Handler(LauncherModel.getWorkerLooper()));
    }
}
