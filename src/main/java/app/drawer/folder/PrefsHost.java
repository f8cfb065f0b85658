package app.drawer.folder;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * Base of the settings sub-screens that are built in code. Rows that open another screen name it
 * in their extras ("screen"); their clicks go through PrefClickForwarder to PrefsHelper.
 */
public abstract class PrefsHost extends PreferenceFragmentCompat {

    /** Adds this screen's rows; SettingsActivity also calls it to index the rows for search. */
    public abstract void addPreferences(PreferenceScreen screen);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
        addPreferences(screen);
        setPreferenceScreen(screen);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            if (row.peekExtras() != null && row.peekExtras().containsKey("screen"))
                row.setOnPreferenceClickListener(new PrefClickForwarder(this));
        }
    }
}
