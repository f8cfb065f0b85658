/*
 * Text view that shows the current date, or a time or time-and-date pattern, formatted on Nougat
 * and later through ICU skeletons from string resources and below that through DateUtils. While
 * the view is visible it keeps a receiver for minute ticks, time changes and time-zone changes
 * registered. Becoming visible registers that receiver and rebuilds the text at once with a fresh
 * format, and becoming hidden unregisters it. Below Nougat the framework never calls
 * onVisibilityAggregated, so detaching calls it with false itself.
 */
package projekt.launcher.views.smartspace;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.android.launcher3.Utilities;

import app.drawer.folder.DateTimeReceiver;

import java.util.Locale;

import projekt.launcher.App;
import projekt.launcher.R;

public class IcuDateTextView extends DoubleShadowTextView {
    /**
     * Cached formatter that updateDate reuses between calls; it stays null until the first call on
     * Nougat or later.
     */
    public DateFormat dateFormat;
    /**
     * Guards against registering twice or unregistering a receiver that is not registered.
     */
    public boolean receiverRegistered;

    public IcuDateTextView(Context context) {
        super(context);
    }

    public IcuDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing true forces the base weekday-month-day format to be rebuilt, for example after a
     * locale change; with false the cached one is reused when no time variant applies.
     */
    @TargetApi(24)
    public void updateDate(boolean update) {
        String text;
        if (Utilities.ATLEAST_NOUGAT) {
            SharedPreferences prefs = App.getPreferences();
            boolean dockClock = prefs.getBoolean("pref_smartspace_show_time", false);
            boolean dockDate = prefs.getBoolean("pref_smartspace_show_date", false);
            boolean smartspace = prefs.getBoolean("pref_smartspace_show_events", false);
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());

            // Time and date variants are dropped whenever calendar events are enabled. For
            // example, show_time true with show_events true gives showTime false, and the base
            // date format is used.
            boolean showTime = dockClock && !smartspace;
            boolean showDate = dockDate && !smartspace;
            // The base pattern also comes back whenever neither variant is shown.
            if (dateFormat == null || update || !(showDate || showTime)) {
                dateFormat = DateFormat.getInstanceForSkeleton(getContext().getString(R.string.icu_abbrev_wday_month_day_no_year),
                        Locale.getDefault());
                dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
            }

            // Date wins over time when both are enabled. Whichever of the three patterns applies
            // is set on every call, so the choice follows preference and 24-hour changes without
            // passing true.
            if (showDate) {
                if (is24HourFormat) {
                    dateFormat = DateFormat.getInstanceForSkeleton(getContext().getString(R.string.icu_abbrev_time_date),
                            Locale.getDefault());
                } else {
                    dateFormat = DateFormat.getInstanceForSkeleton(getContext().getString(R.string.icu_abbrev_time_date_12hr),
                            Locale.getDefault());
                }
                dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
            } else if (showTime) {
                if (is24HourFormat) {
                    dateFormat = DateFormat.getInstanceForSkeleton(getContext().getString(R.string.icu_abbrev_time),
                            Locale.getDefault());
                } else {
                    dateFormat = DateFormat.getInstanceForSkeleton(getContext().getString(R.string.icu_abbrev_time_12hr),
                            Locale.getDefault());
                }
                dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
            }
            // The format is applied to the current wall-clock time on each call, so each broadcast
            // that leads here produces fresh text.
            text = dateFormat.format(System.currentTimeMillis());
        } else {
            // Below Nougat the preferences and the 24-hour setting are ignored, and the text is an
            // abbreviated weekday plus date without the time.
            text = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        setText(text);
        // The content description is kept equal to the visible text, so accessibility reads the
        // same string.
        setContentDescription(text);
    }

    /**
     * Created once per view and passed this view, so registration and unregistration in
     * onVisibilityAggregated always refer to the same receiver instance.
     */
    public final BroadcastReceiver timeReceiver = new DateTimeReceiver(this);

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!Utilities.ATLEAST_NOUGAT) {
            // Without this call a pre-Nougat view would keep its receiver registered after leaving
            // the window, because nothing else reports it as hidden.
            onVisibilityAggregated(false);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        if (Utilities.ATLEAST_NOUGAT) {
            // super is only called where the method exists, which is Nougat and later.
            super.onVisibilityAggregated(isVisible);
        }
        try {
            if (!receiverRegistered && isVisible) {
                // The flag is set before registering, so a register call that throws still leaves
                // the state as registered.
                receiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                getContext().registerReceiver(timeReceiver, filter);
                // Passing true rebuilds the base format so that text shown after a period of
                // invisibility is current right away.
                updateDate(true);
            } else if (receiverRegistered && !isVisible) {
                getContext().unregisterReceiver(timeReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
