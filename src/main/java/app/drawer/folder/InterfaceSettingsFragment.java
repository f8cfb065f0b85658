/*
 * Builds the interface settings screen from XML and wires its preferences: some rows open
 * sub-screens in SettingsActivity, the recents row is dropped unless the touch interaction service
 * is connected, the page indicator style follows the indicator mode, and icon shape changes flush
 * icon caches before the model reloads. The biometric lock toggle and its three dependent rows
 * (lock settings, timeout, behavior) share one PreferenceCategory. updateBiometricState sets the
 * toggle from hardware, permission and enrollment, and shows the three rows only while the toggle
 * is enabled and checked. Turning the lock on or off is applied by the runnable given to the
 * biometric prompt.
 */
package app.drawer.folder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.UiThreadHelper;
import com.android.quickstep.TouchInteractionService;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;

public class InterfaceSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Preferences passed to Utilities.setPreferencePro at the end of onCreatePreferences.
     */
    public static final String[] lockedPreferenceKeys = {
            "fingerprint_lock",
            "pref_hidden_dashboards",
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final SettingsActivity activity = (SettingsActivity) getActivity();

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.interface_preferences);

        final PreferenceCategory launcherPrefs =
                findPreference("pages_subsection_launcher");
        // Holds the lock toggle and the three rows that updateBiometricState and the toggle
        // listeners add and remove.
        final PreferenceCategory biometricPrefs =
                findPreference("pages_subsection_biometrics");
        // Remove the add-icon-to-home option before Oreo
        if (!Utilities.ATLEAST_OREO)
            launcherPrefs.removePreference(findPreference("pref_add_icon_to_home"));

        findPreference("desktop_fragment").setOnPreferenceClickListener(new DesktopPrefClickListener(activity));

        findPreference("drawer_fragment").setOnPreferenceClickListener(new DrawerPrefClickListener(activity));

        findPreference("dock_fragment").setOnPreferenceClickListener(new DockPrefClickListener(activity));

        final Preference recentsFragmentPref = findPreference("recents_fragment");
        // Checked once when the screen is built, so connecting the service later does not bring
        // the row back until the fragment is created again.
        if (TouchInteractionService.sConnected) {
            recentsFragmentPref.setOnPreferenceClickListener(new RecentsPrefClickListener(activity));
        } else {
            // Hide the recents settings while the touch interaction service is not connected
            getPreferenceScreen().removePreference(recentsFragmentPref);
        }

        findPreference("hidden_apps_fragment").setOnPreferenceClickListener(new HiddenAppsPrefClickListener(activity));
        // The new string value is handed to Utilities.updateDashboard before being stored;
        // returning true accepts it.
        findPreference("pref_hidden_dashboards").setOnPreferenceChangeListener((pref, v) -> {
            Utilities.updateDashboard(getContext(), (String) v);
            return true;
        });

        // Always hide the promise app option
        findPreference("pages_promise_app").setVisible(false);

        // Disable the page indicator style option while the indicator mode is hidden
        ListPreference pageIndicatorStyle = findPreference("page_indicator_style"),
                pageIndicatorMode = findPreference("page_indicator_mode");
        pageIndicatorMode.setOnPreferenceChangeListener((pref, v) -> {
            pageIndicatorStyle.setEnabled(!"hidden".equals(v));
            return true;
        });
        // The change listener fires only on later changes, so the stored mode sets the starting
        // state here; for example, a stored "hidden" disables the style row.
        pageIndicatorStyle.setEnabled(!"hidden".equals(pageIndicatorMode.getValue()));

        final boolean hasBiometrics = UiThreadHelper.canUseBiometrics(getContext());
        Preference biometricLockPref = findPreference("fingerprint_lock_fragment");
        Preference biometricLockTimeout = findPreference("fingerprint_lock_timeout");
        Preference biometricBehavior = findPreference("fingerprint_lock_behavior");
        SwitchPreference biometricToggle = findPreference("fingerprint_lock");
        // Disabled when biometrics can't be used; updateBiometricState below sets the enabled
        // state again from its own checks.
        biometricToggle.setEnabled(hasBiometrics);
        biometricToggle.setOnPreferenceChangeListener((pref, v) -> onBiometricToggle(biometricPrefs, biometricLockPref,
                biometricLockTimeout, biometricBehavior, biometricToggle, pref, v));
        biometricLockTimeout.setOnPreferenceChangeListener(LockTimeoutChangeListener.INSTANCE);

        // Runs after the toggle listener is set, so when no biometrics are enrolled
        // updateBiometricState replaces that listener with its enrollment one.
        updateBiometricState(biometricToggle, biometricLockPref, biometricLockTimeout, biometricBehavior, biometricPrefs);

        // Initialize biometrics lock pref
        biometricLockPref.setOnPreferenceClickListener(pref -> {
            // Returning false in both cases means the click itself opens nothing; the lock
            // fragment opens only through the prompt's runnable.
            if (!UiThreadHelper.canUseBiometrics(getContext()))
                return false;

            // Show prompt and move to the lock settings fragment if successful
            showBiometricPrompt(() -> SettingsActivity.openFragment(activity, new BiometricLockFragment(), false));

            return false;
        });

        // A new icon shape drops the cached icons, as picking an icon pack does; the model reloads
        // once the new value is stored.
        for (String key : new String[]{"pref_override_icon_shape", "pref_draw_icon_back_shape", "pref_draw_icon_shape_color_mode"}) {
            findPreference(key).setOnPreferenceChangeListener((pref, v) -> {
                LauncherAppState app = LauncherAppState.getInstance(getContext());
                IconsHandler.clearIconCache(app.mIconsHandler);
                // Both the IconsHandler cache and the app-wide icon cache are emptied, so neither
                // hands back an icon drawn with the old shape.
                app.mIconCache.flush();
                getListView().post(IconsHandler::reloadModel);
                return true;
            });
        }

        // Apply the pro state to the pro-only preferences
        for (String key : lockedPreferenceKeys)
            Utilities.setPreferencePro(getActivity(), findPreference((CharSequence) key), Utilities.isProApp() == 57895187);
    }

    /**
     * Rebuilds the lock section from scratch. The three dependent rows are removed first. The
     * toggle's summary, checked and enabled state are then chosen by the first failing check among
     * hardware, permission and enrollment. Finally the rows return only if the toggle is still
     * enabled and checked. Example: hardware and permission present but nothing enrolled leaves
     * the toggle enabled and unchecked, so the rows stay hidden.
     */
    public final void updateBiometricState(SwitchPreference fingerprintLock, Preference fingerprintLockFragment, Preference fingerprintLockTimeout, Preference fingerprintLockBehavior, PreferenceCategory biometricPrefs) {
        biometricPrefs.removePreference(fingerprintLockFragment);
        biometricPrefs.removePreference(fingerprintLockTimeout);
        biometricPrefs.removePreference(fingerprintLockBehavior);

        if (!UiThreadHelper.isBiometricHardwareSupported(getContext())) {
            fingerprintLock.setSummary(getString(R.string.biometric_not_supported));
            fingerprintLock.setChecked(false);
            fingerprintLock.setEnabled(false);
        } else if (!UiThreadHelper.hasBiometricPermission(getContext())) {
            fingerprintLock.setSummary(getString(R.string.biometric_no_permission));
            fingerprintLock.setChecked(false);
            fingerprintLock.setEnabled(false);
        } else if (!UiThreadHelper.hasEnrolledBiometrics(getContext())) {
            fingerprintLock.setSummary(getString(R.string.biometric_none_enrolled));
            fingerprintLock.setEnabled(true);
            fingerprintLock.setChecked(false);
            // Replaces the prompt listener while nothing is enrolled: each attempt to turn the
            // lock on opens enrollment settings instead and is rejected.
            fingerprintLock.setOnPreferenceChangeListener((lockToggle, newValue) -> {
                if (!UiThreadHelper.hasEnrolledBiometrics(getContext())) {
                    // ACTION_FINGERPRINT_ENROLL is used from Android P on; older versions open the
                    // general security settings.
                    startActivity((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            ? new Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                            : new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    Toast.makeText(getContext(), R.string.biometric_none_enroll, Toast.LENGTH_LONG).show();
                    fingerprintLock.setChecked(false);
                    return false;
                }
                fingerprintLock.setSummary(getString(R.string.pref_biometrics_summary));
                // Once something is enrolled, this listener takes over and shows or hides the rows
                // for each new value without opening a prompt. If biometrics stop being usable, it
                // rebuilds the section and rejects the change.
                fingerprintLock.setOnPreferenceChangeListener((o, v) -> {
                    if (!UiThreadHelper.canUseBiometrics(getContext())) {
                        updateBiometricState(fingerprintLock, fingerprintLockFragment, fingerprintLockTimeout, fingerprintLockBehavior, biometricPrefs);
                        return false;
                    }
                    final Boolean enabled = (Boolean) v;
                    if (enabled) {
                        biometricPrefs.addPreference(fingerprintLockFragment);
                        biometricPrefs.addPreference(fingerprintLockTimeout);
                        biometricPrefs.addPreference(fingerprintLockBehavior);
                    } else {
                        biometricPrefs.removePreference(fingerprintLockFragment);
                        biometricPrefs.removePreference(fingerprintLockTimeout);
                        biometricPrefs.removePreference(fingerprintLockBehavior);
                    }
                    return true;
                });
                // The change that found enrollment is applied at once, with the same add or remove
                // of the three rows.
                final Boolean enabled = (Boolean) newValue;
                if (enabled) {
                    biometricPrefs.addPreference(fingerprintLockFragment);
                    biometricPrefs.addPreference(fingerprintLockTimeout);
                    biometricPrefs.addPreference(fingerprintLockBehavior);
                } else {
                    biometricPrefs.removePreference(fingerprintLockFragment);
                    biometricPrefs.removePreference(fingerprintLockTimeout);
                    biometricPrefs.removePreference(fingerprintLockBehavior);
                }
                return true;
            });
        } else {
            fingerprintLock.setSummary(getString(R.string.pref_biometrics_summary));
        }

        // Unchecking or disabling in any branch above hides the rows; the enabled and checked case
        // adds them back.
        if (!fingerprintLock.isEnabled() || !fingerprintLock.isChecked()) {
            biometricPrefs.removePreference(fingerprintLockFragment);
            biometricPrefs.removePreference(fingerprintLockTimeout);
            biometricPrefs.removePreference(fingerprintLockBehavior);
        } else {
            biometricPrefs.addPreference(fingerprintLockFragment);
            biometricPrefs.addPreference(fingerprintLockTimeout);
            biometricPrefs.addPreference(fingerprintLockBehavior);
        }
    }

    /**
     * Builds a prompt with the settings titles and a cancel button, then authenticates with a
     * BiometricPromptCallback that receives this fragment and the runnable r.
     */
    public final void showBiometricPrompt(final Runnable r) {
        BiometricPromptDialog.Builder promptBuilder = new BiometricPromptDialog.Builder(getContext());
        promptBuilder.title = getString(R.string.biometric_title_settings);
        promptBuilder.subtitle = getString(R.string.biometric_title_settings_subtitle);
        promptBuilder.negativeButtonText = getString(R.string.biometric_title_app_cancel);
        promptBuilder.build().authenticate(new BiometricPromptCallback(this, r));
    }

    /**
     * Always returns false, so the switch never takes the new value directly; the runnable given
     * to the prompt updates the rows and sets the switch's checked state. If biometrics are no
     * longer usable, updateBiometricState rebuilds the section instead and no prompt is shown.
     */
    public boolean onBiometricToggle(PreferenceCategory biometricPrefs, Preference fingerprintLockFragment, Preference fingerprintLockTimeout, Preference fingerprintLockBehavior, SwitchPreference fingerprintLock, Preference d, Object v) {
        if (!UiThreadHelper.canUseBiometrics(getContext())) {
            updateBiometricState(fingerprintLock, fingerprintLockFragment, fingerprintLockTimeout, fingerprintLockBehavior, biometricPrefs);
            return false;
        }
        showBiometricPrompt(() -> {
            final Boolean enabled = (Boolean) v;
            if (enabled) {
                biometricPrefs.addPreference(fingerprintLockFragment);
                biometricPrefs.addPreference(fingerprintLockTimeout);
                biometricPrefs.addPreference(fingerprintLockBehavior);
            } else {
                biometricPrefs.removePreference(fingerprintLockFragment);
                biometricPrefs.removePreference(fingerprintLockTimeout);
                biometricPrefs.removePreference(fingerprintLockBehavior);
            }
            fingerprintLock.setChecked(enabled.booleanValue());
        });
        return false;
    }

    /**
     * Enables p unless the new value is "hidden", then accepts the change.
     */
    public static boolean enableIfNotHidden(ListPreference p, Preference d, Object v) {
        p.setEnabled(!"hidden".equals(v));
        return true;
    }

    /**
     * Opens the dock sub-screen and returns false, so the click isn't marked as handled.
     */
    public static boolean openDockSettings(SettingsActivity a, Preference d) {
        SettingsActivity.openFragment(a, new DockSettingsFragment(), false);
        return false;
    }

    /**
     * Same pattern as openDockSettings, opening the hidden apps screen.
     */
    public static boolean openHiddenAppsSettings(SettingsActivity a, Preference d) {
        SettingsActivity.openFragment(a, new HiddenAppsSettingsFragment(), false);
        return false;
    }

    /**
     * Empties App.flagCache, cancels each non-null timer in App.timers and clears that list, then
     * returns true so the change is stored.
     */
    public static boolean clearAppCaches(Preference d, Object v) {
        App.flagCache.clear();
        // Cancel all running timers
        for (CountDownTimer timer : App.timers)
            if (timer != null) timer.cancel();
        App.timers.clear();
        return true;
    }

    /**
     * Like openDockSettings, for the drawer sub-screen.
     */
    public static boolean openDrawerSettings(SettingsActivity a, Preference d) {
        SettingsActivity.openFragment(a, new DrawerSettingsFragment(), false);
        return false;
    }

    public static boolean openRecentsSettings(SettingsActivity a, Preference d) {
        SettingsActivity.openFragment(a, new RecentsSettingsFragment(), false);
        return false;
    }

    public static boolean openDesktopSettings(SettingsActivity a, Preference d) {
        SettingsActivity.openFragment(a, new DesktopSettingsFragment(), false);
        return false;
    }

}
