/*
 * Checks the launcher's smartspace line on a running home screen under Robolectric. Each test
 * writes preferences, calendar events or installed apps, then start() builds the home activity and
 * returns its smartspace view, and assertions read the view's clock, title, subtitle and weather
 * text. Later steps change a setting and then send a time broadcast or call run() and idle the
 * main looper, so the view is checked again after it refreshes. Taps that launch an app are read
 * back from the Launches shadow, and clock text is compared with ICU skeleton formats through
 * assertShows.
 */
package projekt.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.DateFormat;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;

import com.android.launcher3.Utilities;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.WeatherServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import app.drawer.folder.DateTimeReceiver;
import app.drawer.folder.DesktopSettingsFragment;
import app.drawer.folder.MinuteTickReceiver;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.views.smartspace.SmartspaceView;

@RunWith(RobolectricTestRunner.class)
public class SmartspaceTest {
    /**
     * Robolectric gives each test a fresh application and empty preferences, so every test starts
     * from the defaults plus what setUp writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utilities.getPrefs(app);
    /**
     * Set by start(); null until start() runs, and read by tests that pause the activity or look
     * up its views.
     */
    private ActivityController<ProjektLauncher> home;

    @Before
    public void setUp() {
        // Registers the calendar provider under its authority, so the inserts in addEvent and any
        // query on that authority reach it.
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
        // commit() writes synchronously, so the smartspace is turned on before start() builds the
        // activity in every test.
        prefs.edit().putBoolean("pref_smartspace", true).commit();
    }

    private SmartspaceView start() {
        // setup() carries the activity through create, start, resume and visible, so the
        // smartspace view is attached before it is looked up.
        home = Robolectric.buildActivity(ProjektLauncher.class).setup();
        // The host shows the home window, as a phone does (Robolectric leaves it app-invisible).
        ReflectionHelpers.callInstanceMethod(home.get().getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // Advances the main looper 100 ms so delayed work posted during start-up runs before the
        // view is returned.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return home.get().findViewById(R.id.smartspace);
    }

    private void addEvent(String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        app.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    private boolean registered(Class<?> receiver) {
        // True when any receiver registered on the application is an instance of the class, so
        // subclasses count and the number of registrations does not matter.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> receiver.isInstance(w.broadcastReceiver));
    }

    @Test
    public void oneLineShowsTimeInCustomColourThenTimeAndDateAfterTimeChange() {
        // Events are off, so the clock is alone on one line in the custom colour.
        prefs.edit().putBoolean("pref_smartspace_show_time", true).putBoolean("pref_smartspace_show_events", false)
                .putBoolean("pref_smartspace_color_toggle", true).putInt("pref_smartspace_color", 0xFFFF0000).commit();
        // Taken before start() so assertShows can accept the clock text for this moment or for the
        // time of the check.
        long before = System.currentTimeMillis();
        SmartspaceView view = start();
        assertFalse(view.isTwoLines());
        assertEquals(0xFFFF0000, view.clock.getCurrentTextColor());
        assertShows(view, "hm", before);

        prefs.edit().putBoolean("pref_smartspace_show_date", true).commit();
        // With TIME_12_24 at 24 the expected skeleton uses H, 24-hour, instead of h; the broadcast
        // and idle() let the view redraw with both new settings.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertShows(view, "EEEMMMdHm", before);

        // Both turned off: the next tick shows the plain date again.
        prefs.edit().putBoolean("pref_smartspace_show_time", false).putBoolean("pref_smartspace_show_date", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertShows(view, app.getString(R.string.icu_abbrev_wday_month_day_no_year), before);
    }

    /** The clock shows the skeleton's text for a moment between {@code before} and now. */
    static void assertShows(SmartspaceView view, String skeleton, long before) {
        // Both ends of the interval are tried: if the minute rolls over between before (10:59:59)
        // and the check (11:00:01), either 10:59 or 11:00 passes.
        DateFormat format = DateFormat.getInstanceForSkeleton(skeleton, Locale.getDefault());
        String text = view.clock.getText().toString();
        assertTrue(text, text.equals(format.format(before)) || text.equals(format.format(System.currentTimeMillis())));
    }

    /** Records what the launcher starts through LauncherApps, which Robolectric drops. */
    @Implements(LauncherApps.class)
    public static class Launches extends ShadowLauncherApps {
        /**
         * Static and never reset, so it survives across tests; each test that reads it clicks
         * first.
         */
        static ComponentName last;

        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle opts) {
            // Only the component is kept; user, bounds and options are dropped.
            last = component;
        }
    }

    @Test
    @Config(shadows = Launches.class)
    public void twoLinesShowNextEventAndTapOpensCalendarApp() {
        // Granted first, since without READ_CALENDAR the view stays on one line, as the
        // last-but-three test checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        // Standup starts in one hour and ends 30 minutes later (3,600,000 to 5,400,000 ms); Lunch
        // starts an hour after that, so Standup is the next event.
        addEvent("Standup", now + 3_600_000L, now + 5_400_000L);
        addEvent("Lunch", now + 7_200_000L, now + 9_000_000L);
        Host.installApp("com.example.calendar", "Calendar");
        prefs.edit().putString("pref_calendar_app", "com.example.calendar").commit();

        SmartspaceView view = start();
        assertTrue(view.isTwoLines());
        assertEquals("Standup", view.titleText.getText().toString());
        // Expected subtitle is start and end in h:mm a joined by " - ", such as "11:00 AM - 11:30
        // AM".
        SimpleDateFormat hm = new SimpleDateFormat("h:mm a", Locale.getDefault());
        assertEquals(hm.format(now + 3_600_000L) + " - " + hm.format(now + 5_400_000L), view.subtitleText.getText().toString());

        view.titleText.performClick();
        // last is set only through startMainActivity, so the tap went through LauncherApps to the
        // chosen package.
        assertEquals("com.example.calendar", Launches.last.getPackageName());
    }

    @Test
    public void tapWithoutCalendarAppOpensCalendarAtNow() {
        long before = System.currentTimeMillis();
        // No calendar app is set here, so the tap is expected to start an ACTION_VIEW intent,
        // which Robolectric records.
        start().clock.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // parseId reads the last path segment as a long, the millisecond time the calendar opens
        // at.
        long at = ContentUris.parseId(open.getData());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.android.calendar/time/" + at, open.getData().toString());
        // Bounding the time by before and now shows it is the tap time, not a fixed or event time.
        assertTrue(at >= before && at <= System.currentTimeMillis());
    }

    @Test
    @Config(shadows = Launches.class)
    public void desktopScreenRowsSetTheLineAndItsCalendarApp() {
        Host.installApp("com.example.calendar", "Calendar");
        SettingsActivity settings = SettingsTest.open(new DesktopSettingsFragment());
        // Each click flips the stored value of that switch.
        SettingsTest.pref(settings, "pref_smartspace_show_events").performClick();
        SettingsTest.pref(settings, "pref_smartspace_show_date").performClick();
        ListPreference calendar = SettingsTest.pref(settings, "pref_calendar_app");
        // Picks the value at the index of the entry labelled Calendar, so neither list order nor
        // the value's form matters.
        SettingsTest.choose(calendar, calendar.getEntryValues()[Arrays.asList(calendar.getEntries()).indexOf("Calendar")].toString());
        long before = System.currentTimeMillis();
        SmartspaceView view = start();
        // No 24-hour setting is written here, so 12-hour time with the date is expected.
        assertShows(view, "EEEMMMdhm", before);
        view.clock.performClick();
        assertEquals("com.example.calendar", Launches.last.getPackageName());
    }

    @Test
    public void eventOfADayIsAllDayAndDockOrNoPermissionKeepsOneLine() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        // Starts in a minute and lasts exactly 24 hours (86,400,000 ms), which is expected to show
        // as all day.
        addEvent("Holiday", now + 60_000L, now + 60_000L + 24 * 3_600_000L);
        SmartspaceView view = start();
        assertEquals(app.getString(R.string.smartspace_all_day), view.subtitleText.getText().toString());

        // In the dock the line is expected to drop to one on the next tick even with an event
        // pending.
        prefs.edit().putBoolean("pref_show_smartspace_in_dock", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertFalse(view.isTwoLines());
        assertNotNull(view.clock);

        prefs.edit().putBoolean("pref_show_smartspace_in_dock", false).commit();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // run() refreshes at once; the dock setting is cleared first, so only the denied
        // permission keeps one line.
        view.run();
        assertFalse(view.isTwoLines());
    }

    @Test
    public void weatherFromServerIsShownAndKeptWhenAnswerIsEmpty() throws Exception {
        WeatherServer.install(app);
        WeatherServer.setWeather("Berlin", 21.4, "01d");
        prefs.edit().putBoolean("pref_smartspace_show_weather", true).putString("pref_weather_owm_location", "Berlin")
                .putString("pref_temperature_unit", "use_fahrenheit").commit();
        SmartspaceView view = start();
        // The weather arrives asynchronously, so the test waits until the text is filled.
        Host.await(() -> view.titleWeatherText.getText().length() > 0);
        assertEquals("71\u00B0F", view.titleWeatherText.getText().toString());
        assertEquals(View.VISIBLE, view.titleWeatherContent.getVisibility());

        WeatherServer.setWeather("Berlin", null, null);
        view.run();
        // The sleep gives the refresh real time off the main thread; idle() then runs what it
        // posted back before the text is read again.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals("71\u00B0F", view.titleWeatherText.getText().toString());
    }

    @Test
    public void receiversFollowVisibilityAndPause() {
        SmartspaceView view = start();
        assertTrue(registered(MinuteTickReceiver.class));
        assertTrue(registered(DateTimeReceiver.class));
        // No idling happens between these calls, so the receiver follows visibility at once.
        view.setVisibility(View.GONE);
        assertFalse(registered(DateTimeReceiver.class));
        view.setVisibility(View.VISIBLE);
        assertTrue(registered(DateTimeReceiver.class));
        // Pausing drops the minute tick receiver even though the view stays visible.
        home.pause();
        assertFalse(registered(MinuteTickReceiver.class));
    }

    @Test
    public void longPressOpensOnePopupWhoseRowOpensSettings() {
        SmartspaceView view = start();
        ViewGroup dragLayer = home.get().findViewById(R.id.drag_layer);
        int children = dragLayer.getChildCount();
        assertTrue(view.performLongClick());
        // A second long press while the popup is open is expected to be refused, leaving one added
        // child.
        assertFalse(view.performLongClick());
        assertEquals(children + 1, dragLayer.getChildCount());

        ViewGroup popup = PopupContainerWithArrow.getOpen(home.get());
        popup.getChildAt(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
