/*
 * Holds the settings activity and forwards each click to
 * InterfaceSettingsFragment.openDrawerSettings.
 */
package app.drawer.folder;

import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;

/** Opens the Drawer settings screen from the interface screen. */
public final class DrawerPrefClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity activity;

    public DrawerPrefClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The result is returned as it is and tells the preference whether the click was handled.
        return InterfaceSettingsFragment.openDrawerSettings(activity, preference);
    }
}
