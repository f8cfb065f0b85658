/*
 * Builds this screen only from the dock_preferences XML; every row and key lives there.
 */
package app.drawer.folder;

import android.os.Bundle;

import projekt.launcher.R;

/** Dock settings. */
public class DockSettingsFragment extends PrefsHost {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.dock_preferences);
    }
}
