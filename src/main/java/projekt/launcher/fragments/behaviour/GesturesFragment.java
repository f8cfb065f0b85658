/*
 * Settings screen that picks what each launcher gesture does. Every gesture ListPreference stores
 * its action, and for the "custom_app" action a companion "_package" key holds the chosen app's
 * package. Choosing "custom_app" records that key in the static pendingPreferenceKey, shows a
 * blocking progress dialog and posts AppListLoader to the launcher worker looper. The loader opens
 * the app picker, whose click handler writes the package under pendingPreferenceKey and updates
 * the summary. The lock-mode preference sends the user to accessibility or device-admin settings
 * when the chosen mode needs them.
 */
package projekt.launcher.fragments.behaviour;

import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LooperExecutor;

import common.AppListAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;

public class GesturesFragment extends PreferenceFragmentCompat {

    /**
     * Stored keys listed here are left out of the pro gating in onCreatePreferences. They still
     * get their summary and listener like the other gestures.
     */
    public static final String[] ignoredPreferenceKeys = {
            "pref_home_down_action"
    };

    public List<LauncherActivityInfo> launcherActivities;
    /**
     * Static, so it holds one key shared across instances, and a later custom_app choice
     * overwrites it. setGestureAction sets it before the loader runs, and the picker's adapter and
     * click handler read it.
     */
    public static String pendingPreferenceKey;
    public ProgressDialog progressDialog;
    public SharedPreferences preferences = App.getPreferences();
    /**
     * getContext() returns null while the fragment is not yet attached, so onCreatePreferences
     * fills this field when it is still null.
     */
    public Context context = getContext();

    public static ProgressDialog getProgressDialog(GesturesFragment fragment) {
        return fragment.progressDialog;
    }

    public static void showAppPickerFor(GesturesFragment fragment, ListPreference preference) {
        fragment.showAppPicker(preference);
    }

    /**
     * Returns true when App already holds an accessibility service instance. Otherwise it opens
     * the accessibility settings as a new task, shows a hint toast and returns false without
     * waiting for the user.
     */
    public static boolean ensureAccessibilityEnabled(Context context) {
        if (App.getInstance().accessibilityService == null) {
            Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
            Toast.makeText(context, R.string.accessibility_service_toast, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true if DeviceAdminHandler is an active device admin. Otherwise it starts the system
     * add-admin screen for it, with an explanation formatted with the app name, and returns false
     * at once.
     */
    public static boolean ensureDeviceAdminEnabled(Context context) {
        DevicePolicyManager mDPM =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!mDPM.isAdminActive(new ComponentName(context, DeviceAdminHandler.class))) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    new ComponentName(context, DeviceAdminHandler.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                String.format(context.getString(R.string.device_admin_request_desc),
                    context.getString(R.string.app_name)));
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.gestures_preferences);
        if (context == null) context = getContext();
        launcherActivities = Utilities.getLauncherItems(getContext());
        final ListPreference mListPreference1 = findPreference("pref_double_tap_action");
        final ListPreference mListPreference2 = findPreference("pref_two_finger_double_tap_action");
        final ListPreference mListPreference3 = findPreference("pref_swipe_up_action");
        final ListPreference mListPreference4 = findPreference("pref_two_finger_swipe_up_action");
        final ListPreference mListPreference5 = findPreference("pref_swipe_down_action");
        final ListPreference mListPreference6 = findPreference("pref_two_finger_swipe_down_action");
        final ListPreference mListPreference7 = findPreference("pref_home_down_action");
        final ListPreference mListPreference8 = findPreference("pref_back_down_action");
        ListPreference mListLockPreference = findPreference("pref_lock_screen_mode");
        mListLockPreference.setEntries(Utilities.ATLEAST_P
                ? R.array.screen_lock_entries : R.array.screen_lock_entries_pre_p);
        mListLockPreference.setEntryValues(Utilities.ATLEAST_P ?
                R.array.screen_lock_values : R.array.screen_lock_values_pre_p);
        // The listener returns true in every case, so the chosen mode is saved even when a
        // settings prompt has to be shown and the permission is not yet granted.
        mListLockPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = (String) newValue;
            switch (value) {
                case "screen_lock_accessibility":
                    ensureAccessibilityEnabled(getContext());
                    break;
                case "screen_lock_device_admin":
                    ensureDeviceAdminEnabled(getContext());
                    break;
            }
            return true;
        });
        // When getEntries() has fewer than two elements, the preference gets the
        // pages_lock_mode_default_forced text.
        if (!(mListLockPreference.getEntries().length > 1)) {
            mListLockPreference.setEnabled(false);
            mListLockPreference.setSummary(R.string.pages_lock_mode_default_forced);
        }
        // Restores the summaries of gestures already set to "custom_app". Each action key maps to
        // its "_package" key, e.g. "pref_swipe_up_action" to "pref_swipe_up_package", and the
        // stored package's label fills the gesture_action_custom_app_dynamic text.
        for (ListPreference preference : new ListPreference[]{
                mListPreference1, mListPreference2, mListPreference3, mListPreference4,
                mListPreference5, mListPreference6, mListPreference7, mListPreference8
        }) {
            String actionValue = preferences.getString(preference.getKey(), null);
            if (actionValue != null) {
                if (actionValue.equals("custom_app")) {
                    String packageKey = null;
                    switch (preference.getKey()) {
                        case "pref_double_tap_action":
                            packageKey = "pref_double_tap_package";
                            break;
                        case "pref_two_finger_double_tap_action":
                            packageKey = "pref_two_finger_double_tap_package";
                            break;
                        case "pref_swipe_up_action":
                            packageKey = "pref_swipe_up_package";
                            break;
                        case "pref_two_finger_swipe_up_action":
                            packageKey = "pref_two_finger_swipe_up_package";
                            break;
                        case "pref_swipe_down_action":
                            packageKey = "pref_swipe_down_package";
                            break;
                        case "pref_two_finger_swipe_down_action":
                            packageKey = "pref_two_finger_swipe_down_package";
                            break;
                        case "pref_home_down_action":
                            packageKey = "pref_home_down_package";
                            break;
                        case "pref_back_down_action":
                            packageKey = "pref_back_down_package";
                            break;
                    }
                    PackageManager manager = context.getPackageManager();
                    ApplicationInfo tempInfo;
                    try {
                        tempInfo = manager.getApplicationInfo(preferences.getString(packageKey, null), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        tempInfo = null;
                    }
                    CharSequence label = tempInfo != null ? manager.getApplicationLabel(tempInfo) : null;
                    if (label != null) {
                        preference.setSummary(String.format(getString(R.string.gesture_action_custom_app_dynamic), label));
                    }
                }
            }
        }
        // Each listener hands over its own package key. setGestureAction returns true, so the new
        // action value is always persisted.
        mListPreference1.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference1, "pref_double_tap_package", (String) o));
        mListPreference2.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference2, "pref_two_finger_double_tap_package", (String) o));
        mListPreference3.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference3, "pref_swipe_up_package", (String) o));
        mListPreference4.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference4, "pref_two_finger_swipe_up_package", (String) o));
        mListPreference5.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference5, "pref_swipe_down_package", (String) o));
        mListPreference6.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference6, "pref_two_finger_swipe_down_package", (String) o));
        mListPreference7.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference7, "pref_home_down_package", (String) o));
        mListPreference8.setOnPreferenceChangeListener((preference, o) -> setGestureAction(mListPreference8, "pref_back_down_package", (String) o));
        Set<String> prefKeys = new HashSet<>();
        Map<String, ?> allEntries =
                PreferenceManager.getDefaultSharedPreferences(context).getAll();
        // With the single ignored key, the inner loop adds any stored key that is not
        // "pref_home_down_action" and breaks. The ignored key matches instead, so the loop ends
        // without adding it.
        for (String preferenceKey : allEntries.keySet()) {
            outerLoop:
            for (String key : ignoredPreferenceKeys) {
                if (!key.equals(preferenceKey)) {
                    prefKeys.add(preferenceKey);
                    break outerLoop;
                }
            }
        }
        // Keys come from every entry in the default shared preferences, not just this screen's.
        // Each one is looked up here and passed to setPreferencePro with the same flag.
        for (String preferenceKey : prefKeys) {
            Preference preference = findPreference((CharSequence) preferenceKey);
            // The flag is true only when isProApp returns exactly this fixed value.
            boolean isProApp = Utilities.isProApp() == 57895187;
            Utilities.setPreferencePro(getActivity(), preference, isProApp);
        }
    }

    /**
     * Lists launcherActivities in a dialog that can't be cancelled, so the user must choose an
     * entry. The adapter is given pendingPreferenceKey along with the list.
     */
    public final void showAppPicker(ListPreference preference) {
        final AppListAdapter adapter = new AppListAdapter(
                context, launcherActivities, pendingPreferenceKey);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            // A null item stores a null package under the pending key and leaves the summary
            // unchanged. The summary is set on the UI thread, and only while the fragment is
            // attached to an activity.
            LauncherActivityInfo activityInfo = adapter.items.get(i);
            String packageName = (activityInfo == null ?
                    null : activityInfo.getApplicationInfo().packageName);
            preferences.edit().putString(pendingPreferenceKey, packageName).apply();
            if (getActivity() != null && activityInfo != null) {
                getActivity().runOnUiThread(() -> preference.setSummary(String.format(
                        getString(R.string.gesture_action_custom_app_dynamic), activityInfo
                                .getApplicationInfo().loadLabel(context.getPackageManager()))));
            }
        };
        builder.setAdapter(adapter, listener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Maps an action value to its summary text and returns true, so the ListPreference keeps the
     * new value. Any value not listed falls to default and shows gesture_action_nothing. Example:
     * "qs_expand" sets the summary to the gesture_action_qs_expand text.
     */
    public final boolean setGestureAction(ListPreference preference, String key, String value) {
        int titleRes;
        switch (value) {
            default:
                titleRes = R.string.gesture_action_nothing;
                break;
            case "all_apps":
                titleRes = R.string.gesture_action_all_apps;
                break;
            case "show_overview":
                titleRes = R.string.gesture_action_show_overview;
                break;
            case "show_iconpack":
                titleRes = R.string.gesture_action_show_iconpack;
                break;
            case "launcher_settings":
                titleRes = R.string.gesture_action_launcher_settings;
                break;
            case "app_search":
                titleRes = R.string.gesture_action_app_search;
                break;
            case "google_search":
                titleRes = R.string.gesture_action_google_search;
                break;
            case "sesame_search":
                // Sets its resource through setSummary(int) and returns early, skipping the shared title
                // update below.
                preference.setSummary(R.string.gesture_action_sesame_search);
                return true;
            case "assistant":
                titleRes = R.string.gesture_action_open_assistant;
                break;
            case "qs_pulldown":
                titleRes = R.string.gesture_action_qs_pulldown;
                break;
            case "qs_expand":
                titleRes = R.string.gesture_action_qs_expand;
                break;
            case "default_page":
                titleRes = R.string.gesture_action_default_page;
                break;
            case "edit_page":
                titleRes = R.string.gesture_action_edit_page;
                break;
            case "google_page":
                titleRes = R.string.gesture_action_google_page;
                break;
            case "custom_app":
                // The summary is not changed in this case; the picker writes it once an app has
                // been chosen. The progress dialog stays up until AppListLoader has shown the
                // picker.
                pendingPreferenceKey = key;
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.backgrounded_dialog_loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LooperExecutor(LauncherModel.getWorkerLooper()).execute(new AppListLoader(preference));
                return true; // Can't set preference title until we resolve it
            case "hide_content":
                titleRes = R.string.gesture_action_hide_content;
                break;
            case "lock_screen": {
                titleRes = R.string.gesture_action_lock_screen_admin;
                break;
            }
        }
        preference.setSummary(getString(titleRes));
        return true;
    }

    /**
     * Runs on the launcher worker looper. It opens the picker first and only then dismisses the
     * progress dialog that setGestureAction showed.
     */
    private class AppListLoader implements Runnable {
        public ListPreference preference;

        public AppListLoader(ListPreference preference) {
            this.preference = preference;
        }

        @Override
        public void run() {
            GesturesFragment.showAppPickerFor(GesturesFragment.this, preference);
            getProgressDialog(GesturesFragment.this).dismiss();
        }
    }

    /**
     * The receiver component that ensureDeviceAdminEnabled checks and requests. When the user asks
     * to disable it, onDisableRequested returns the same explanation text used in that request.
     */
    public static class DeviceAdminHandler extends DeviceAdminReceiver {

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            return String.format(context.getString(R.string.device_admin_request_desc),
                    context.getString(R.string.app_name));
        }
    }
}
