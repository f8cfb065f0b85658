/*
 * Builds the screen from XML, then binds the integration switch to the setting SesameIntegration
 * stores and ties the three G-icon switches into one choice.
 */
package app.drawer.folder;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.R;

/** Drawer settings: the search bar, its G icon (one of three), and the tab and folder screens. */
public class DrawerSettingsFragment extends PrefsHost {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.drawer_preferences);
        SwitchPreference sesame = findPreference("pref_enable_sesame_search");
        // The Sesame switch shows the integration setting that searching reads: on by default, off once the companion refused.
        sesame.setChecked(SesameIntegration.readIntegrationEnabled(requireContext()));
        // The listener stores the new value through SesameIntegration and returns true so the
        // switch keeps it.
        sesame.setOnPreferenceChangeListener((pref, enable) -> {
            SesameIntegration.setIntegrationEnabled(pref.getContext(), (Boolean) enable);
            return true;
        });

        Preference icon = findPreference("pref_search_bar_g");
        SwitchPreference plain = findPreference("pref_show_search_bar_plain_g");
        SwitchPreference colored = findPreference("pref_show_search_bar_colored_g");
        SwitchPreference original = findPreference("pref_show_search_bar_original_g");
        // Each switch gets its own listener that holds the host row and all three switches, so a
        // click on one can change the others.
        for (SwitchPreference option : new SwitchPreference[]{plain, colored, original}) {
            option.setOnPreferenceClickListener(new SwitchPreferenceListener(icon, plain, colored, original));
        }
    }
}
