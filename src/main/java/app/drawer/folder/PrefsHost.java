/*
 * Wires up screen-opening rows as preferences are loaded. Every call to addPreferencesFromResource
 * rescans the screen and gives each matching row a PrefClickForwarder for this fragment.
 */
package app.drawer.folder;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * Base of the settings sub-screens. Rows that open another screen name it in their extras
 * ("screen"); their clicks go through PrefClickForwarder to PrefsHelper.
 */
public abstract class PrefsHost extends PreferenceFragmentCompat {

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        PreferenceScreen screen = getPreferenceScreen();
        // Only direct children of the screen are checked; rows nested inside a category are not
        // wired.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            // peekExtras does not create an empty bundle for rows that have no extras.
            if (row.peekExtras() != null && row.peekExtras().containsKey("screen"))
                row.setOnPreferenceClickListener(new PrefClickForwarder(this));
        }
    }
}
