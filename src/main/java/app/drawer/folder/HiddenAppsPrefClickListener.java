/*
 * Turns a preference click into a call to InterfaceSettingsFragment.openHiddenAppsSettings with
 * the settings activity given at construction, and returns that call's result as the click's
 * handled flag.
 */
package app.drawer.folder;

import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;

/** Opens the hidden apps settings screen from the interface screen. */
public final class HiddenAppsPrefClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity activity;

    public HiddenAppsPrefClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return InterfaceSettingsFragment.openHiddenAppsSettings(activity, preference);
    }
}
