/*
 * A preference screen whose whole content is inflated from the recents_preferences XML resource
 * when the fragment creates its preferences.
 */
package app.drawer.folder;

import android.os.Bundle;

import projekt.launcher.R;

/** Recents settings. */
public class RecentsSettingsFragment extends PrefsHost {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.recents_preferences);
    }
}
