/*
 * Robolectric tests for the settings screens, which SettingsActivity shows one at a time in
 * R.id.container. The static helpers build the activity, open a fragment, find a preference by
 * key, choose a list value, and read or pick from the latest dialog. They drain the main looper
 * after each step so fragment transactions and posted work have run. They are package-visible, and
 * SesameTest reuses open() and pref(). The tests cover pro-only gating for a free user, the
 * biometric lock states and prompt timing, gesture actions and app picking, fonts, hidden apps,
 * settings search, and colour and link preferences.
 */
package projekt.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.drawer.folder.BiometricLockFragment;
import app.drawer.folder.DesktopSettingsFragment;
import app.drawer.folder.DockSettingsFragment;
import app.drawer.folder.DrawerSettingsFragment;
import app.drawer.folder.DrawerTabsFragment;
import app.drawer.folder.FontSettingsFragment;
import app.drawer.folder.HiddenAppsSettingsFragment;
import app.drawer.folder.InterfaceSettingsFragment;
import app.drawer.folder.SearchFragment;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.views.ColorPickerPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() brings the activity to resumed; its first screen is InterfaceSettingsFragment.
     */
    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The looper is drained first so a pending fragment transaction has committed before the
     * container is read.
     */
    static Fragment shown(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The result type is inferred from the caller and cast unchecked, so asking for the wrong
     * preference type fails at the caller's assignment; a missing key gives null.
     */
    static <T extends Preference> T pref(SettingsActivity activity, String key) {
        return ((PreferenceFragmentCompat) shown(activity)).findPreference(key);
    }

    /**
     * Builds a new activity on every call, so each call starts from a fresh screen rather than the
     * previous one.
     */
    static SettingsActivity open(Fragment fragment) {
        SettingsActivity activity = settings();
        SettingsActivity.openFragment(activity, fragment, true);
        shown(activity);
        return activity;
    }

    /**
     * Behaves like a user choice: the value is stored only if the change listener accepts it, and
     * a listener that opens a dialog or starts an activity has its posted work run by the drain.
     */
    static void choose(ListPreference list, String value) {
        if (list.callChangeListener(value)) list.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks row as both position and id, with no row view.
     */
    static void pick(ListView list, int row) {
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void interfaceScreenLinksAndRules() {
        SettingsActivity activity = settings();
        assertTrue(shown(activity) instanceof InterfaceSettingsFragment);
        assertNull(pref(activity, "recents_fragment"));
        assertFalse(pref(activity, "pages_promise_app").isVisible());
        // Pro-only for a free user.
        assertFalse(pref(activity, "pref_hidden_dashboards").isEnabled());
        // The free-user state shows the pro-only summary on the fingerprint lock instead of a
        // biometric summary.
        assertEquals(text(R.string.pref_pro_only_summary), pref(activity, "fingerprint_lock").getSummary());
        // Hiding the page indicator disables its style choice, and showing it enables the choice
        // again.
        choose(pref(activity, "page_indicator_mode"), "hidden");
        assertFalse(pref(activity, "page_indicator_style").isEnabled());
        choose(pref(activity, "page_indicator_mode"), "shown");
        assertTrue(pref(activity, "page_indicator_style").isEnabled());
        // The dock link replaces the screen, and back returns to the interface screen.
        pref(activity, "dock_fragment").performClick();
        assertTrue(shown(activity) instanceof DockSettingsFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof InterfaceSettingsFragment);
        pref(activity, "drawer_fragment").performClick();
        assertTrue(shown(activity) instanceof DrawerSettingsFragment);
    }

    /**
     * Re-runs updateBiometricState against the current feature, permission and enrolment state,
     * passing throwaway preferences for the parts the tests do not check, and returns the lock
     * switch.
     */
    static SwitchPreference rebuild(SettingsActivity activity) {
        InterfaceSettingsFragment screen = (InterfaceSettingsFragment) shown(activity);
        SwitchPreference lock = pref(activity, "fingerprint_lock");
        screen.updateBiometricState(lock, new Preference(activity), new Preference(activity),
                new Preference(activity), pref(activity, "pages_subsection_biometrics"));
        return lock;
    }

    @Test
    public void biometricLockBranches() {
        SettingsActivity activity = settings();
        SwitchPreference lock = rebuild(activity);
        assertEquals(text(R.string.biometric_not_supported), lock.getSummary());
        assertFalse(lock.isEnabled());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertEquals(text(R.string.biometric_no_permission), rebuild(activity).getSummary());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager biometrics = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        lock = rebuild(activity);
        assertEquals(text(R.string.biometric_none_enrolled), lock.getSummary());
        assertTrue(lock.isEnabled());
        assertFalse(lock.callChangeListener(true));
        assertEquals(Settings.ACTION_FINGERPRINT_ENROLL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(text(R.string.biometric_none_enroll), ShadowToast.getTextOfLatestToast());

        biometrics.setCanAuthenticate(true);
        assertEquals(text(R.string.pref_biometrics_summary), rebuild(activity).getSummary());
    }

    @Test
    public void protectedSettingsAskOncePerLockTimeoutUnlessAskedEveryTime() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        App.getPreferences().edit().putBoolean("fingerprint_lock", true).commit();
        SettingsActivity activity = settings();
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The lock is on, so the click shows a biometric prompt first, and the protected screen
        // appears only after successful authentication.
        pref(activity, "fingerprint_lock_fragment").performClick();
        assertFalse(shown(activity) instanceof BiometricLockFragment);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(shown(activity) instanceof BiometricLockFragment);

        // Reopened within the minute: no prompt; after it, or when asked every time, a prompt again.
        activity = settings();
        pref(activity, "fingerprint_lock_fragment").performClick();
        assertTrue(shown(activity) instanceof BiometricLockFragment);
        activity = settings();
        choose(pref(activity, "fingerprint_lock_behavior"), "always");
        pref(activity, "fingerprint_lock_fragment").performClick();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.cancelCurrentSession();
        choose(pref(activity, "fingerprint_lock_behavior"), "timeout");
        // Advancing the clock a full minute lets the earlier success expire under the timeout
        // behaviour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        pref(activity, "fingerprint_lock_fragment").performClick();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(shown(activity) instanceof BiometricLockFragment);
    }

    @Test
    public void gesturesStoreActionsAndPickApps() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        SettingsActivity activity = open(new GesturesFragment());
        ListPreference swipeUp = pref(activity, "pref_swipe_up_action");
        // Choosing a value stores it under the preference key and sets the summary to the matching
        // label.
        choose(swipeUp, "all_apps");
        assertEquals(text(R.string.gesture_action_all_apps), swipeUp.getSummary());
        assertEquals("all_apps", App.getPreferences().getString("pref_swipe_up_action", null));

        ListPreference doubleTap = pref(activity, "pref_double_tap_action");
        choose(doubleTap, "custom_app");
        // The app list for a custom action is loaded on the model's worker looper, so that looper
        // is drained before the dialog is read; row 0 is Mail, the only installed app.
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        pick(dialog().getListView(), 0);
        assertEquals("com.example.mail", App.getPreferences().getString("pref_double_tap_package", null));

        ListPreference lockMode = pref(activity, "pref_lock_screen_mode");
        // The accessibility mode opens accessibility settings with a toast, while device-admin
        // mode starts the add-device-admin request.
        choose(lockMode, "screen_lock_accessibility");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(text(R.string.accessibility_service_toast), ShadowToast.getTextOfLatestToast());
        choose(lockMode, "screen_lock_device_admin");
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());

        choose(pref(activity, "pref_home_down_action"), "edit_page");
        activity = open(new GesturesFragment());
        assertEquals(text(R.string.gesture_action_edit_page), pref(activity, "pref_home_down_action").getSummary());
        // Reopened: the stored gestures are pro-only for a free user, the home key one is not.
        App.getPreferences().edit().putString("pref_home_down_action", "custom_app")
                .putString("pref_home_down_package", "com.example.mail").commit();
        // The package manager's label for the package is set so the reopened screen can name the
        // custom app as "Mail" in its summary.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.mail").applicationInfo.nonLocalizedLabel = new SpannedString("Mail");
        activity = open(new GesturesFragment());
        assertFalse(pref(activity, "pref_swipe_up_action").isEnabled());
        assertTrue(pref(activity, "pref_home_down_action").isEnabled());
        assertEquals(text(R.string.gesture_action_custom_app_dynamic, "Mail"), pref(activity, "pref_home_down_action").getSummary());
    }

    @Test
    public void fontPickedResetAndVanished() throws Exception {
        SettingsActivity activity = open(new FontSettingsFragment());
        // With no font chosen the reset entry is disabled.
        assertFalse(pref(activity, "pref_font_reset").isEnabled());
        pref(activity, "pref_font").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File font = new File(activity.getFilesDir(), "Sample.ttf");
        // A real TTF from the assets is copied so the picked file is a loadable font; the path is
        // relative to the working directory the tests run from.
        Files.copy(Paths.get("src/main/assets/fonts/GoogleSans-Regular.ttf"), font.toPath());
        // The chooser result is delivered with the file's URI. The stored path is the copy's path,
        // the summary shows its file name, reset becomes enabled and the text style is disabled.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(font)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(font.getPath(), App.getPreferences().getString("pref_font_path", null));
        assertEquals("Sample.ttf", pref(activity, "pref_font").getSummary());
        assertTrue(pref(activity, "pref_font_reset").isEnabled());
        assertFalse(pref(activity, "pref_text_style").isEnabled());

        // Reset clears the stored path and returns the summary to the section title.
        pref(activity, "pref_font_reset").performClick();
        assertNull(App.getPreferences().getString("pref_font_path", null));
        assertEquals(text(R.string.theming_category_font_title), pref(activity, "pref_font").getSummary());

        // The stored path names a file that does not exist, and reopening the screen clears the
        // stored font name.
        App.getPreferences().edit().putString("pref_font_path", "/gone.ttf").putString("pref_font_name", "gone.ttf").commit();
        activity = open(new FontSettingsFragment());
        assertNull(App.getPreferences().getString("pref_font_name", null));
    }

    @Test
    public void hiddenAppsLeaveTheDrawer() {
        Host.installApp("com.example.notes", "Notes");
        Host.installApp("com.example.camera", "Camera");
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        SettingsActivity activity = settings();
        pref(activity, "hidden_apps_fragment").performClick();
        HiddenAppsSettingsFragment screen = (HiddenAppsSettingsFragment) shown(activity);
        // Camera is listed first although it was installed after Notes.
        assertEquals("com.example.camera", screen.adapter.apps.get(0).getComponentName().getPackageName());
        RecyclerView list = (RecyclerView) screen.getView();
        // Measuring and laying out the list creates its row views, so the first row can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Clicking the row hides the app. The filter keeps it as "package/class", and the
        // launcher's app store no longer holds it.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CustomAppFilter.getHiddenApps().contains("com.example.camera/com.example.camera.Main"));
        for (AppInfo app : home.getAppsView().getAppsStore().getApps())
            assertNotEquals("com.example.camera", app.componentName.getPackageName());
        CustomAppFilter.setAppHidden(home, "com.example.camera/com.example.camera.Main", false); // the filter outlives the test's App
    }

    @Test
    public void searchFindsTitlesAndOpensTheirScreen() {
        Robolectric.buildActivity(ProjektLauncher.class).setup();
        SettingsActivity activity = settings();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        SearchFragment search = (SearchFragment) shown(activity);
        // A query with no match shows the not-found container with the query in its message.
        search.onQueryTextChange("Zzz");
        assertEquals(View.VISIBLE, search.notFoundContainer.getVisibility());
        assertEquals(text(R.string.pref_search_not_found, "Zzz"),
                ((TextView) search.notFoundContainer.findViewById(R.id.search_not_found)).getText().toString());
        search.onQueryTextChange("Promise"); // a hidden preference of the launcher
        assertEquals(View.VISIBLE, search.notFoundContainer.getVisibility());
        // "Temperature" matches one title, and clicking that result opens the desktop screen.
        search.onQueryTextChange("Temperature");
        assertEquals(1, search.resultsView.getAdapter().getItemCount());
        search.resultsView.measure(0, 0);
        search.resultsView.layout(0, 0, 1080, 1920);
        search.resultsView.getChildAt(0).performClick();
        assertTrue(shown(activity) instanceof DesktopSettingsFragment);
    }

    @Test
    public void subScreenColourChoiceAndLinks() {
        SettingsActivity activity = open(new DesktopSettingsFragment());
        ColorPickerPreference color = pref(activity, "pref_smartspace_color");
        // The picker opens a list dialog in which row 3 is red; picking it stores Color.RED and
        // updates the preference's own colour.
        color.performClick();
        pick(dialog().getListView(), 3);
        assertEquals(Color.RED, App.getPreferences().getInt("pref_smartspace_color", 0));
        assertEquals(Color.RED, color.mColor);

        activity = open(new DrawerSettingsFragment());
        // The coloured and plain G switches exclude each other: turning on the coloured one turns
        // off the plain one, and the shared summary shows the coloured title.
        pref(activity, "pref_show_search_bar_colored_g").performClick();
        assertFalse(((SwitchPreference) pref(activity, "pref_show_search_bar_plain_g")).isChecked());
        assertEquals(text(R.string.pref_search_bar_colored_g_title), pref(activity, "pref_search_bar_g").getSummary());
        // The tabs link is found under the key "DrawerTabsFragment" and opens that screen.
        pref(activity, "DrawerTabsFragment").performClick();
        assertTrue(shown(activity) instanceof DrawerTabsFragment);
    }
}
