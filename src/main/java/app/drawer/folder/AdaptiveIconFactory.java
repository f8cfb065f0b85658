/*
 * Builds live clock icons. The constructor hooks time-zone broadcasts, which re-zone the shared
 * Calendar through updateTimeZone. createAdaptiveIcon reads the clock app's hand-layer metadata
 * and pairs its icon with that Calendar. The DayTracker started here handles date changes
 * separately.
 */
package app.drawer.folder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import com.android.launcher3.LauncherModel;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Makes the live icon of the clock app, from the hand layers and default time its manifest
 * metadata names, in the time zone of the device.
 */
public class AdaptiveIconFactory {
    public static final ComponentName ADAPTIVE_COMPONENT =
            new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
    private static final String META = "com.google.android.apps.nexuslauncher.";

    public final Context context;
    /**
     * One Calendar serves every icon this factory makes; each ThemedIconDrawable is handed this
     * same object.
     */
    public final Calendar time = Calendar.getInstance();

    public AdaptiveIconFactory(Context context) {
        this.context = context;
        // The Handler runs onReceive on the launcher worker thread rather than the main thread.
        context.registerReceiver(new TimeZoneReceiver(this),
                new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED), null,
                new Handler(LauncherModel.getWorkerLooper()));
        // The calendar app's dated icon is the other live icon; its tracker refreshes it daily.
        new DayTracker(context);
    }

    /**
     * A null zone, when the broadcast has none, means the device default.
     */
    public static void updateTimeZone(AdaptiveIconFactory factory, String timeZone) {
        factory.time.setTimeZone(timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
    }

    /**
     * The plain bitmap when the clock app or its metadata is missing.
     */
    public ThemedIconDrawable createAdaptiveIcon(Bitmap bitmap) {
        Drawable clock = null;
        ThemedIconFactory.ThemedIconStyle style = null;
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = ADAPTIVE_COMPONENT.getPackageName();
            Bundle meta = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData;
            // Only the hour index key decides whether the metadata is used; the other keys fall
            // back to -1 for a missing layer and 0 for the default time.
            if (meta != null && meta.containsKey(META + "HOUR_LAYER_INDEX")) {
                style = new ThemedIconFactory.ThemedIconStyle(meta.getInt(META + "HOUR_LAYER_INDEX", -1),
                        meta.getInt(META + "MINUTE_LAYER_INDEX", -1), meta.getInt(META + "SECOND_LAYER_INDEX", -1),
                        meta.getInt(META + "DEFAULT_HOUR", 0), meta.getInt(META + "DEFAULT_MINUTE", 0),
                        meta.getInt(META + "DEFAULT_SECOND", 0));
                // mutate() gives this drawable its own state, so changing its layers does not
                // touch other users of the app icon.
                clock = pm.getApplicationIcon(pkg).mutate();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // With no metadata or no package, clock and style stay null and the drawable gets only the
        // bitmap.
        return new ThemedIconDrawable(bitmap, clock, style, time);
    }
}
