package app.drawer.folder;

import androidx.preference.PreferenceScreen;

/** Recents settings. */
public class RecentsSettingsFragment extends PrefsHost {
    @Override
    public void addPreferences(PreferenceScreen screen) {
        PrefsHelper.addSwitch(screen, "pref_animate_return_to_home", "Animate closing an app", true);
    }
}
