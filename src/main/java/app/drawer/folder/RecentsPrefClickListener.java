/*
 * Forwards a preference click to InterfaceSettingsFragment.openRecentsSettings with the activity
 * given at construction; whether the click counts as handled is whatever that method returns.
 */
package app.drawer.folder;

import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;

/** Opens the Recents settings screen from the interface screen. */
public final class RecentsPrefClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity activity;

    public RecentsPrefClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return InterfaceSettingsFragment.openRecentsSettings(activity, preference);
    }
}
