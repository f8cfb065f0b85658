/*
 * Makes the launcher model reload the calendar package and re-apply its pinned deep shortcuts,
 * once for each user profile, whenever the broadcast arrives. The DayTracker handed in holds the
 * last seen day of month and is the only state kept between broadcasts. It gates the work only
 * below Nougat, so on Nougat and later every broadcast triggers the refresh.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;

import java.util.Calendar;
import java.util.List;

/**
 * Broadcast receiver used to update static calendar shortcut
 */
public class CalendarChangeReceiver extends BroadcastReceiver {

    public final DayTracker tracker;

    public CalendarChangeReceiver(DayTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utilities.ATLEAST_NOUGAT) {
            // Before N, only go on when the day of month has changed.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Example: with 14 stored and a clock reading 15, 15 is saved and the refresh runs; a
            // second broadcast that day compares 15 with 15 and returns.
            if (currentDay != tracker.lastDayOfMonth) {
                tracker.lastDayOfMonth = currentDay;
            } else {
                return;
            }
        }

        // Refresh the calendar app and its pinned shortcuts for every user profile.
        for (UserHandle user : UserManagerCompat.getInstance(context).getUserProfiles()) {
            LauncherModel model = LauncherAppState.getInstance(context).mModel;

            model.onPackageChanged("com.google.android.calendar", user);

            List<ShortcutInfoCompat> pinnedShortcuts = DeepShortcutManager
                    .getInstance(context).query(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED,
                            "com.google.android.calendar", null, null, user);
            // An empty query result skips the model update for that user.
            if (!pinnedShortcuts.isEmpty()) {
                model.updatePinnedShortcuts("com.google.android.calendar", pinnedShortcuts, user);
            }
        }
    }
}
