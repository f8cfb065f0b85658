package app.drawer.folder;

import androidx.preference.PreferenceScreen;

/** Dock settings. */
public class DockSettingsFragment extends PrefsHost {
    @Override
    public void addPreferences(PreferenceScreen screen) {
        PrefsHelper.addSwitch(screen, "pages_enable_dock", "Dock", true);
        PrefsHelper.addSwitch(screen, "pref_show_smartspace_in_dock", "At a glance in the dock", false);
    }
}
