/*
 * Holds no state, so one shared INSTANCE serves every preference. The boolean returned by
 * clearAppCaches decides whether the new timeout value is stored.
 */
package app.drawer.folder;

import androidx.preference.Preference;

/** A new lock timeout drops the cached unlock flags and their running timers. */
public final class LockTimeoutChangeListener implements Preference.OnPreferenceChangeListener {
    public static final LockTimeoutChangeListener INSTANCE = new LockTimeoutChangeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return InterfaceSettingsFragment.clearAppCaches(preference, newValue);
    }
}
