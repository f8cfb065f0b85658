/*
 * Shows a launcher smartspace strip in one of two layouts: a single-line clock with optional
 * weather, or a two-line view of the first calendar event with optional weather. start and refresh
 * choose the layout from calendar permission, preferences and whether the schedule has events.
 * When that choice changes they swap the content child, rebind the view fields and fill them. A
 * minute-tick receiver stays registered until stop. Weather is fetched on a new thread and posted
 * back through the launcher activity, retried after a second when none is available, and
 * long-pressing most parts opens a one-shortcut popup anchored on a hidden dummy view.
 */
package projekt.launcher.views.smartspace;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.popup.SystemShortcut;

import app.drawer.folder.Defaults;
import app.drawer.folder.FontLoader;
import app.drawer.folder.WeatherFetcher;
import app.drawer.folder.MinuteTickReceiver;
import app.drawer.folder.SmartspaceTag;
import app.drawer.folder.SmartspaceShortcut;
import androidx.core.content.ContextCompat;
import app.drawer.folder.CalendarSchedule;

import java.util.ArrayList;
import java.util.Collections;

import projekt.launcher.App;
import projekt.launcher.R;

public class SmartspaceView extends FrameLayout
        implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnLongClickListener, Runnable {

    public TextView titleText;
    public TextView subtitleText;
    public ImageView subtitleIcon;
    public ViewGroup titleWeatherContent;
    public ViewGroup subtitleWeatherContent;
    public ImageView titleWeatherIcon;
    public ImageView subtitleWeatherIcon;
    public TextView titleWeatherText;
    public TextView subtitleWeatherText;
    /**
     * The child that refresh replaces when switching layouts; its index is kept so sibling order
     * does not change.
     */
    public ViewGroup content;
    public IcuDateTextView clock;
    public View titleSeparator;
    public View subtitleSeparator;
    /**
     * Invisible anchor for the long-press popup; it carries a SmartspaceTag set in
     * onFinishInflate.
     */
    public BubbleTextView dummyView;
    /**
     * Non-null exactly while registerTimeReceiver's receiver is registered; stop unregisters it
     * and sets it back to null.
     */
    public BroadcastReceiver timeReceiver;

    public final SharedPreferences prefs = App.getPreferences();
    public Context context;

    /**
     * Fixed at construction from preferences; refresh, showCalendar, showClock and bindViews all
     * return immediately when it is false.
     */
    public boolean enabled;
    /**
     * Records which layout is inflated; it starts false, so the first refresh that finds events
     * swaps to the two-line layout.
     */
    public boolean twoLines;

    /**
     * Opens the app stored in pref_calendar_app if that package has a launch intent; otherwise
     * the calendar at the current time. A missing handler is ignored.
     */
    public final OnClickListener eventClickListener = view -> {
        // Builds the calendar provider's time path with the current time in milliseconds appended,
        // so the fallback view opens at now.
        Uri.Builder uri = CalendarContract.CONTENT_URI.buildUpon();
        uri = uri.appendPath("time");
        ContentUris.appendId(uri, System.currentTimeMillis());
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = prefs.getString("pref_calendar_app", null);
            // A null preference skips the package lookup, and a package without a launch intent
            // also falls through to the calendar view.
            Intent intent = pkgName == null ? null : pm.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The lambda starts the intent directly and is handed to Utilities.launchActivity
                // together with the intent's component.
                Utilities.launchActivity(context, intent.getComponent(), null, () -> context.startActivity(intent));
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException ignored) {

        }
    };
    /**
     * Opens a fixed view URI for weather in a new, cleared task; a device without a handler does
     * nothing.
     */
    public final OnClickListener weatherClickListener = view -> {
        Intent weatherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dynact://velour/weather/WeatherActivity"));
        weatherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(weatherIntent);
        } catch (ActivityNotFoundException ignored) {

        }
    };
    /**
     * Created with the constructing thread's looper; it is used for the delayed weather retries
     * and to cancel posts of this runnable.
     */
    public final Handler handler = new Handler();

    public CalendarSchedule calendar;
    /**
     * Background drawn only in two-line mode; showClock clears it with resource 0.
     */
    public final int backgroundRes = R.drawable.bg_smartspace;

    public SmartspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Either the home-screen preference or the dock preference enables the view.
        enabled = prefs.getBoolean("pref_smartspace", false) ||
                prefs.getBoolean("pref_show_smartspace_in_dock", false);
        // Disabled, it shows nothing at all (no date, no separator).
        if (!enabled) setVisibility(GONE);
        // The schedule is created once here; refresh calls hasEvents on it each time and
        // showCalendar reads its first event.
        calendar = new CalendarSchedule(context);
    }

    /**
     * A stored -1 counts as unset and leaves all colors as they are, so a value equal to opaque
     * white (0xFFFFFFFF) also changes nothing.
     */
    private void setCustomColor(View... views) {
        int color = prefs.getInt("pref_smartspace_color", -1);
		
		if (color == -1) return;
		
        // TextViews get a text color and every other view, such as a separator, gets a background
        // color. Null entries are skipped because findViewById returns null for ids the current
        // layout lacks.
        for (View v : views) {
            if (v != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(color);
                } else {
                    v.setBackgroundColor(color);
                }
            }
        }
    }

    private void setCustomFont(TextView... fields) {
        String path = prefs.getString("pref_font_path", "");
        // An empty or missing path falls back to the bundled asset font; otherwise FontLoader
        // loads the font from the stored path.
        Typeface typeface = !TextUtils.isEmpty(path) ?
                FontLoader.loadFont(context, path, true)
                : Typeface.createFromAsset(context.getAssets(), "fonts/GoogleSans-Regular.ttf");
        for (TextView v : fields) {
            if (v != null) {
                v.setTypeface(typeface);
            }
        }
    }

    public final void refresh() {
        if (!enabled)
            return;

        // Events are shown only when all four hold: calendar read permission is granted, the
        // events preference is on (default true), the view is not in dock mode, and the schedule
        // has events.
        boolean allowEvents = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                prefs.getBoolean("pref_smartspace_show_events", true) &&
                !prefs.getBoolean("pref_show_smartspace_in_dock", false) &&
                calendar.hasEvents();

        // The layout is only re-inflated when the mode flips, so repeated refreshes in the same
        // mode reuse the bound views.
        if (twoLines != allowEvents) {
            twoLines = allowEvents;
            int index = indexOfChild(content);
            removeView(content);
            // Inflating with attachToRoot false and then adding at the saved index puts the new
            // content where the old one was.
            addView(LayoutInflater.from(context).inflate(twoLines ?
                    R.layout.smartspace_twolines : R.layout.smartspace_singleline, this, false), index);
            // Rebinding is required because the view fields still point at children of the removed
            // content.
            bindViews();
        }

        setOnClickListener(this);
        setOnLongClickListener(this);

        // showCalendar relies on the event check above, since it reads the first event without a
        // size check.
        if (twoLines)
            showCalendar(calendar);
        else
            showClock();

        // Cancels any pending post of this runnable, whose run method would refresh again.
        handler.removeCallbacks(this);

        // Safe to repeat: the receiver is created and registered only when none is held.
        registerTimeReceiver();
    }

    /**
     * Only below Nougat, where the framework never calls onVisibilityAggregated, is the clock's
     * receiver driven by hand. The clock ticks only in single-line mode: update true with twoLines
     * true passes false and unregisters it.
     */
    public final void updateClock(boolean update) {
        if (!Utilities.ATLEAST_NOUGAT) {
            if (clock != null) {
                clock.onVisibilityAggregated(update && !twoLines);
            }
        }
    }

    public boolean isTwoLines() {
        return twoLines;
    }

    /**
     * Precondition: the schedule has at least one event, because the first event is read without
     * checking.
     */
    public final void showCalendar(final CalendarSchedule calendar) {
        if (!enabled)
            return;

        setBackgroundResource(backgroundRes);

        boolean shadowEnabled = prefs.getBoolean("pref_smartspace_text_shadow", true);

        // The casts require these views to be DoubleShadowTextView instances in the two-line
        // layout. The shadow colors are only ever overwritten here, never restored while the views
        // live.
        if (!shadowEnabled) {
            ((DoubleShadowTextView) titleText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleWeatherText).shadowInfo.ambientShadowColor = android.R.color.transparent;

            ((DoubleShadowTextView) titleText).shadowInfo.keyShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleText).shadowInfo.keyShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleWeatherText).shadowInfo.keyShadowColor = android.R.color.transparent;
        }

        titleText.setText(calendar.getTitle());
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee scrolls only when the view is selected and single-line, so these settings go
        // together.
        titleText.setSelected(true);
        titleText.setSingleLine(true);

        // Events lasting 24 hours or longer are shown as all-day events
        boolean allDay = (CalendarSchedule.Event.getEndDate(calendar.getEvents().get(0)).getTime()
                - CalendarSchedule.Event.getStartDate(calendar.getEvents().get(0)).getTime())
                / DateUtils.HOUR_IN_MILLIS >= 24L;
        String subtitle;
        // Integer division truncates the duration: 9:00 to 9:00 the next day is 24 hours and
        // counts as all day, while 23 hours 59 minutes gives 23 and shows a time range.
        if (allDay) {
            subtitle = calendar.context.getString(R.string.smartspace_all_day);
        } else {
            CalendarSchedule.Event startEvent = calendar.getEvents().get(0);
            // Start and end both come from the first event, and each is formatted in 24- or
            // 12-hour style according to the system setting, giving a subtitle such as start, a
            // dash, then end.
            String start = (DateFormat.is24HourFormat(startEvent.context) ? startEvent.format24Hour : startEvent.format12Hour)
                    .format(startEvent.start.getTime());
            CalendarSchedule.Event endEvent = calendar.getEvents().get(0);
            subtitle = start + " - " + (DateFormat.is24HourFormat(endEvent.context) ? endEvent.format24Hour : endEvent.format12Hour)
                    .format(endEvent.end.getTime());
        }
        subtitleText.setText(subtitle);
        subtitleIcon.setImageDrawable(context.getDrawable(R.drawable.smartspace_calendar));

        titleText.setOnLongClickListener(this);
        subtitleText.setOnLongClickListener(this);
        subtitleIcon.setOnLongClickListener(this);

        titleText.setOnClickListener(eventClickListener);
        subtitleText.setOnClickListener(eventClickListener);
        subtitleIcon.setOnClickListener(eventClickListener);

        // Hiding the weather box and its separator here covers the preference being turned off
        // after weather was shown.
        if (!prefs.getBoolean("pref_smartspace_show_weather", false)) {
            subtitleWeatherContent.setVisibility(GONE);
            subtitleSeparator.setVisibility(GONE);
        } else {
            // The fetch runs on a new thread each call, and views are touched only inside
            // runOnUiThread. An empty temperature leaves the weather views as they were, without a
            // retry.
            new Thread(() -> {
                boolean isC = prefs
                        .getString("pref_temperature_unit", Defaults.defaultTemperatureUnit())
                        .equals("use_celsius");
                WeatherFetcher tf = new WeatherFetcher(context, prefs.getString("pref_weather_owm_location", ""), isC);
                String temperature = tf.getTemperature();
                if (!temperature.isEmpty()) {
                    Activity activity = LauncherAppState.INSTANCE.mLauncher;
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            subtitleSeparator.setVisibility(VISIBLE);
                            subtitleWeatherContent.setVisibility(VISIBLE);
                            subtitleWeatherContent.setOnClickListener(weatherClickListener);
                            subtitleWeatherContent.setOnLongClickListener(this);
                            subtitleWeatherText.setText(temperature);
                            subtitleWeatherIcon.setImageDrawable(tf.getIcon());
                        });
                    } else {
                        // With no launcher activity available, the whole showCalendar runs again
                        // after one second on the handler, which also repeats the fetch.
                        handler.postDelayed(() -> showCalendar(calendar), 1000L);
                    }
                }
            }).start();
        }
    }

    /**
     * Single-line mode: no background, and a click on the clock opens the calendar like an event
     * does.
     */
    public final void showClock() {
        if (!enabled)
            return;

        setBackgroundResource(0);

        clock.setOnClickListener(eventClickListener);
        clock.setOnLongClickListener(this);

        boolean shadowEnabled = prefs.getBoolean("pref_smartspace_text_shadow", true);

        if (!shadowEnabled) {
            ((DoubleShadowTextView) titleWeatherText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            // The clock is typed as IcuDateTextView, so no cast is needed, but the weather text
            // must be a DoubleShadowTextView in the single-line layout.
            clock.shadowInfo.ambientShadowColor = android.R.color.transparent;

            ((DoubleShadowTextView) titleWeatherText).shadowInfo.keyShadowColor = android.R.color.transparent;
            clock.shadowInfo.keyShadowColor = android.R.color.transparent;
        }

        if (!Utilities.ATLEAST_NOUGAT) {
            // Starts the clock's receiver by hand below Nougat, where visibility aggregation is
            // not delivered.
            clock.onVisibilityAggregated(true);
        }

        if (!prefs.getBoolean("pref_smartspace_show_weather", false)) {
            titleWeatherContent.setVisibility(GONE);
            titleSeparator.setVisibility(GONE);
        } else {
            // Same fetch as in showCalendar, but any exception is caught and printed, leaving the
            // weather views unchanged. Unlike the two-line case, the weather box gets no
            // long-press listener here.
            new Thread(() -> {
                try {
                    boolean isC = prefs
                            .getString("pref_temperature_unit", Defaults.defaultTemperatureUnit())
                            .equals("use_celsius");
                    WeatherFetcher tf = new WeatherFetcher(context, prefs.getString("pref_weather_owm_location", ""), isC);
                    String temperature = tf.getTemperature();
                    if (!temperature.isEmpty()) {
                        Activity activity = LauncherAppState.INSTANCE.mLauncher;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                titleSeparator.setVisibility(VISIBLE);
                                titleWeatherContent.setVisibility(VISIBLE);
                                titleWeatherContent.setOnClickListener(weatherClickListener);
                                titleWeatherText.setText(temperature);
                                titleWeatherIcon.setImageDrawable(tf.getIcon());
                            });
                        } else {
                            // Retries the whole of showClock after one second when no launcher
                            // activity is available.
                            handler.postDelayed(this::showClock, 1000L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Looks up every child by id in the current content; ids missing from the layout leave null
     * fields, which the color and font helpers skip.
     */
    public final void bindViews() {
        if (!enabled)
            return;

        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        subtitleIcon = findViewById(R.id.subtitle_icon);

        titleWeatherIcon = findViewById(R.id.title_weather_icon);
        subtitleWeatherIcon = findViewById(R.id.subtitle_weather_icon);
        content = findViewById(R.id.smartspace_content);
        titleWeatherContent = findViewById(R.id.title_weather_content);
        subtitleWeatherContent = findViewById(R.id.subtitle_weather_content);

        titleWeatherText = findViewById(R.id.title_weather_text);
        subtitleWeatherText = findViewById(R.id.subtitle_weather_text);

        // Releasing the old clock before the field is reassigned unregisters its receiver below
        // Nougat; the new clock is then started, but only in single-line mode.
        updateClock(false);
        clock = findViewById(R.id.clock);
        updateClock(true);

        titleSeparator = findViewById(R.id.title_sep);
        subtitleSeparator = findViewById(R.id.subtitle_sep);

        // Colors and font are reapplied on each bind because a re-inflated layout starts with its
        // default styling.
        if (prefs.getBoolean("pref_smartspace_color_toggle", false)) {
            setCustomColor(titleText, subtitleText, titleWeatherText, subtitleWeatherText, clock, titleSeparator, subtitleSeparator);
        }

        // The custom or bundled font is applied when this preference is false, and the layout's
        // font is kept when it is true.
        if (!prefs.getBoolean("pref_smartspace_font", false)) {
            setCustomFont(titleText, subtitleText, titleWeatherText, subtitleWeatherText, clock);
        }
    }

    /**
     * Undoes start: cancels pending refreshes, drops the tick receiver and releases the clock's
     * receiver.
     */
    public void stop() {
        handler.removeCallbacks(this);

        if (timeReceiver != null) {
            // Setting the field to null lets a later registerTimeReceiver register a fresh
            // receiver.
            context.unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }

        // Below Nougat this stops the clock's receiver; on Nougat and later it does nothing.
        updateClock(false);
    }

    /**
     * Below Nougat the clock is started after refresh, and only when refresh left the view in
     * single-line mode.
     */
    public void start() {
        refresh();

        updateClock(true);
    }

    /**
     * Registers for ACTION_TIME_TICK only, a broadcast sent once a minute, through a
     * MinuteTickReceiver given this view.
     */
    public void registerTimeReceiver() {
        if (timeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            timeReceiver = new MinuteTickReceiver(this);
            context.registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws the view on each frame of any animator this listener is attached to.
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Requested values are discarded, so the view always has zero padding whatever callers or
        // XML ask for.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Binding happens once inflation is complete, because the children do not exist before
        // this point.
        bindViews();

        // The layout must contain this id, since the tag is set without a null check; the tag is
        // what the popup reads from its anchor.
        dummyView = findViewById(R.id.dummyBubbleTextView);
        dummyView.setTag(new SmartspaceTag(this));
        dummyView.setContentDescription("");
    }

    @Override
    public boolean onLongClick(View v) {
        // When a popup is already open the long press is not consumed and focus is cleared from
        // the anchor, so a second popup is never stacked.
        Launcher launcher = Launcher.getLauncher(context);
        if (PopupContainerWithArrow.getOpen(launcher) != null) {
            dummyView.clearFocus();
            return false;
        }
        PopupContainerWithArrow popup = (PopupContainerWithArrow)
                launcher.getLayoutInflater().inflate(R.layout.popup_container, launcher.getDragLayer(),
                        false);
        // The popup is filled with exactly one system shortcut and no other entries, and it is
        // anchored on the dummy view instead of the pressed child.
        ArrayList<SystemShortcut> systemShortcuts = new ArrayList<>(1);
        systemShortcuts.add(new SmartspaceShortcut());
        popup.populateAndShow(dummyView, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
                systemShortcuts, false);
        return true;
    }

    /**
     * Registered in refresh so the strip itself is clickable, but a click on the background does
     * nothing; the children carry their own listeners.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void run() {
        refresh();
    }
}
