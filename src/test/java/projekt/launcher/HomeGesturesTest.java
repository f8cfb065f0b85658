/*
 * Drives the launcher's configurable gestures through real touch dispatch and checks what each
 * configured action does. Each test writes an action name into the shared preferences and then
 * either replays touches on the decor view with send and touch or presses back or home. It then
 * inspects the started-activity queue, the open floating view, the workspace state or the last
 * haptic feedback. start builds the activity, runs one second of main-looper work and empties the
 * started-activity queue, so every later check sees only what the test itself caused. A
 * LauncherApps shadow turns app launches into ordinary activity starts, so they reach that same
 * queue.
 */
package projekt.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.views.OptionsPopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.utils.services.ProjektAccessibilityService;
import projekt.launcher.views.qsb.FallbackAppsSearchView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeGesturesTest.StartingLauncherApps.class)
public class HomeGesturesTest {
    /** The host starts the main activity that LauncherApps is asked to start. */
    @Implements(LauncherApps.class)
    public static class StartingLauncherApps extends ShadowLauncherApps {
        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle opts) {
            // Only the component is forwarded, in a plain ACTION_MAIN intent, and user, bounds and
            // options are dropped. Going through Application.startActivity records the launch
            // where ShadowApplication.getNextStartedActivity can read it, as the custom-app test
            // needs.
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN).setComponent(component));
        }
    }

    /**
     * Kept so homePress can deliver a new home intent to the same running activity.
     */
    private ActivityController<ProjektLauncher> controller;
    private ProjektLauncher launcher;
    private ShadowApplication app;
    /**
     * The launcher's preference store; set writes to it with commit, so a value is already stored
     * before the next touch or key press is dispatched.
     */
    private SharedPreferences prefs;

    @Before
    public void start() {
        // Installed before the activity is built, so com.example.notes exists when the back-press
        // test launches it.
        Host.installApp("com.example.notes", "Notes");
        controller = Robolectric.buildActivity(ProjektLauncher.class).setup().windowFocusChanged(true);
        launcher = controller.get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        prefs = App.getPreferences();
        // idleFor moves the paused main-looper clock one second ahead so delayed start-up work
        // runs. The empty loop that follows then pops queued starts until null, so each test
        // begins with an empty queue.
        idle();
        while (app.getNextStartedActivity() != null) ;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs only the tasks already due and never moves the clock, so two touch calls in a row share
     * one uptime and fall within a double-tap window.
     */
    private static void run() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one MotionEvent with the given number of finger pointers, ids counting up from 0,
     * placed 80 px apart at x 100, 180 and so on, all at height y. It hands the event to the decor
     * view, so it takes the launcher's normal touch path. down is the start time shared by every
     * event of one gesture, while the event time is the current uptime. The trailing arguments are
     * metaState, buttonState, a 1 by 1 precision, deviceId, edgeFlags, source and flags.
     */
    private void send(long down, int action, float y, int fingers) {
        PointerProperties[] pp = new PointerProperties[fingers];
        PointerCoords[] pc = new PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new PointerCoords();
            pc[i].x = 100 + 80 * i;
            pc[i].y = y;
        }
        launcher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                action, fingers, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap (dy 0) or a swipe of one or two fingers from (100, 300). */
    private void touch(int fingers, float dy) {
        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, 300, 1);
        // Pointer index 1 is packed above the action bits (1 << 8 is the pointer-index shift), so
        // ACTION_POINTER_DOWN 5 becomes 261 and names the second finger. The lift two lines down
        // is encoded the same way.
        if (fingers == 2) send(t, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 300, 2);
        // A single move carries the whole displacement. dy -200 drags from y 300 up to 100, dy 200
        // drags down to 500, and dy 0 keeps the fingers still, which makes the gesture a tap.
        send(t, MotionEvent.ACTION_MOVE, 300 + dy, fingers);
        if (fingers == 2) send(t, MotionEvent.ACTION_POINTER_UP | 1 << 8, 300 + dy, 2);
        // The closing ACTION_UP carries one pointer because the second finger has already lifted.
        send(t, MotionEvent.ACTION_UP, 300 + dy, 1);
        run();
    }

    private void set(String key, String action) {
        prefs.edit().putString(key, action).commit();
    }

    /**
     * Returns the constant of the last haptic feedback the decor view performed; the tests read -1
     * as no feedback at all.
     */
    private int haptic() {
        return shadowOf(launcher.getWindow().getDecorView()).lastHapticFeedbackPerformed();
    }

    @Test
    public void twoFingerDoubleTapShowsOptionsAtTouchPoint() {
        set("pref_two_finger_double_tap_action", "show_overview");
        // Only the two overview items named here are enabled for the options popup.
        prefs.edit().putStringSet("key_overview_items", new java.util.HashSet<>(java.util.List.of("settings:1", "edit_page:0"))).commit();
        touch(2, 0);
        // A single two-finger tap must not open anything; only the second tap at the same uptime
        // does.
        assertNull(AbstractFloatingView.getTopOpenView(launcher));
        touch(2, 0);
        View popup = AbstractFloatingView.getTopOpenView(launcher);
        assertTrue(popup instanceof OptionsPopupView);
        // The popup's left edge sits at the first finger's x of 100.
        assertEquals(100, popup.getLeft());
        // The overview actions of the settings, in index order.
        android.widget.TextView settings = (android.widget.TextView) ((android.view.ViewGroup) popup).getChildAt(1);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        // Clicking the Settings row starts an ACTION_APPLICATION_PREFERENCES intent.
        assertEquals(Intent.ACTION_APPLICATION_PREFERENCES, app.getNextStartedActivity().getAction());
        set("pref_two_finger_double_tap_action", "show_iconpack");
        // Back closes the options popup before the gesture is tried again with the new action.
        launcher.onBackPressed();
        touch(2, 0);
        touch(2, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void doubleTapStartsSettingsAndSearches() {
        // Each row holds the preference value, the expected intent action (null where only a
        // component is set), and the expected activity class, or null to skip the class check.
        String[][] cases = {
                {"launcher_settings", null, SettingsActivity.class.getName()},
                {"google_search", Intent.ACTION_WEB_SEARCH, "com.google.android.googlequicksearchbox.SearchActivity"},
                {"sesame_search", "ninja.sesame.app.action.OPEN_SEARCH", null},
                {"assistant", Intent.ACTION_VOICE_COMMAND, null}};
        for (String[] c : cases) {
            set("pref_double_tap_action", c[0]);
            touch(1, 0);
            // After one tap nothing may start, which also shows that the previous row's double tap
            // does not pair with this tap.
            assertNull(app.getNextStartedActivity());
            touch(1, 0);
            Intent started = app.getNextStartedActivity();
            assertEquals(c[1], started.getAction());
            if (c[2] != null) assertEquals(c[2], started.getComponent().getClassName());
        }
    }

    @Test
    public void swipeUpOpensDrawerAndTwoFingersFocusSearch() {
        // A 200 px upward one-finger drag with the default setting opens the drawer and gives
        // VIRTUAL_KEY feedback.
        touch(1, -200);
        assertTrue(launcher.isInState(LauncherState.ALL_APPS));
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, haptic());
        // Back returns to the home screen, so the two-finger swipe starts from there.
        launcher.onBackPressed();
        set("pref_two_finger_swipe_up_action", "app_search");
        touch(2, -200);
        assertTrue(launcher.isInState(LauncherState.ALL_APPS));
        // The app_search action opens the drawer with the search field focused.
        assertTrue(launcher.getAppsView().findFocus() instanceof FallbackAppsSearchView);
    }

    @Test
    public void swipesDownMovePagesHideContentAndPullDownQs() {
        set("pref_swipe_down_action", "edit_page");
        touch(1, 200);
        // The edit_page action shrinks the workspace to a horizontal scale of about 0.7.
        assertEquals(0.7f, launcher.getWorkspace().getScaleX(), 0.01f);
        set("pref_two_finger_swipe_down_action", "hide_content");
        touch(2, 200);
        // The container of page 0's icons and widgets, whose visibility hide_content toggles.
        View items = ((com.android.launcher3.CellLayout) launcher.getWorkspace().getPageAt(0)).getShortcutsAndWidgets();
        assertEquals(View.GONE, items.getVisibility());
        touch(2, 200);
        // A second hide_content swipe shows the content again and restores alpha to exactly 1.
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(1f, items.getAlpha(), 0f);
        for (String action : new String[]{"default_page", "google_page"}) {
            // Each pass starts from page 1, so ending on page 0 shows that the action moved the
            // workspace.
            launcher.getWorkspace().snapToPage(1);
            set("pref_swipe_down_action", action);
            touch(1, 200);
            assertEquals(0, launcher.getWorkspace().getCurrentPage());
        }
    }

    @Test
    public void backPressLaunchesCustomAppAndForgetsVanishedOne() {
        set("pref_back_down_action", "custom_app");
        set("pref_back_down_package", "com.example.notes");
        launcher.onBackPressed();
        // The custom_app action starts the chosen package's launcher activity.
        assertEquals("com.example.notes.Main", app.getNextStartedActivity().getComponent().getClassName());
        set("pref_back_down_package", "com.example.gone");
        // When the chosen package is not installed, back launches nothing and both the action and
        // package preferences are removed.
        launcher.onBackPressed();
        assertFalse(prefs.contains("pref_back_down_action"));
        assertFalse(prefs.contains("pref_back_down_package"));
    }

    @Test
    public void unknownActionDoesNothingAndQuickSettingsRunThroughReflection() {
        set("pref_double_tap_action", "fly_away");
        touch(1, 0);
        touch(1, 0);
        // An unknown action name starts nothing and gives no haptic feedback.
        assertNull(app.getNextStartedActivity());
        assertEquals(-1, haptic());
        for (String action : new String[]{"qs_pulldown", "qs_expand"}) {
            set("pref_swipe_down_action", action);
            touch(1, 200);
            // Both quick-settings actions confirm with VIRTUAL_KEY feedback.
            assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, haptic());
        }
    }

    private void homePress() {
        // Redelivers a MAIN/HOME intent to the running launcher as a home press would, then runs
        // one second of looper time.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idle();
    }

    @Test
    public void homePressLocksByDeviceAdminAccessibilityOrRoot() {
        set("pref_home_down_action", "lock_screen");
        homePress();
        // While no device admin is active, the first lock attempt asks the user to add one.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, app.getNextStartedActivity().getAction());
        shadowOf(launcher.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(launcher, GesturesFragment.DeviceAdminHandler.class));
        homePress();
        assertTrue(launcher.getSystemService(KeyguardManager.class).isKeyguardLocked());
        // Locking through the device admin gives no haptic feedback.
        assertEquals(-1, haptic());

        set("pref_lock_screen_mode", "screen_lock_accessibility");
        // Opens the drawer, so the next home press has something to close first.
        touch(1, -200);
        homePress(); // with the drawer open, home only closes it
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        assertNull(app.getNextStartedActivity());
        // With no accessibility service connected, home opens the accessibility settings and shows
        // the accessibility_service_toast text.
        homePress();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, app.getNextStartedActivity().getAction());
        assertEquals(launcher.getString(R.string.accessibility_service_toast), ShadowToast.getTextOfLatestToast());
        ProjektAccessibilityService service = Robolectric.buildService(ProjektAccessibilityService.class).create().get();
        // Only after the service is connected does the next home press reach it and perform the
        // lock-screen global action.
        service.onServiceConnected();
        homePress();
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN));

        set("pref_lock_screen_mode", "screen_lock_rooted");
        homePress();
        // In rooted mode no activity is started.
        assertNull(app.getNextStartedActivity());
    }
}
