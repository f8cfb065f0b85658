package app.drawer.folder;

import androidx.preference.PreferenceScreen;

/** The settings reached only after a biometric prompt. */
public class BiometricLockFragment extends PrefsHost {
    @Override
    public void addPreferences(PreferenceScreen screen) {
        PrefsHelper.addLink(screen, "Hidden apps", HiddenAppsSettingsFragment.class);
    }
}
