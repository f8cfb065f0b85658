package app.drawer.folder;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

/** Drawer settings: the search bar, its G icon (one of three), and the tab and folder screens. */
public class DrawerSettingsFragment extends PrefsHost {
    @Override
    public void addPreferences(PreferenceScreen screen) {
        PrefsHelper.addSwitch(screen, "pref_show_drawer_search_bar", "Search bar", true);
        PrefsHelper.addSwitch(screen, "pref_show_search_bar_mic", "Microphone in the search bar", true);
        PrefsHelper.addSwitch(screen, "pref_use_fallback_search", "Search apps in place", true);
        PrefsHelper.addSwitch(screen, "pref_enable_sesame_search", "Sesame search", false)
                .setOnPreferenceChangeListener((pref, enable) -> {
                    SesameIntegration.setIntegrationEnabled(pref.getContext(), (Boolean) enable);
                    return true;
                });

        Preference icon = new Preference(screen.getContext());
        icon.setKey("pref_search_bar_g");
        icon.setTitle("Search bar G icon");
        icon.setSelectable(false);
        screen.addPreference(icon);
        SwitchPreference plain = PrefsHelper.addSwitch(screen, "pref_show_search_bar_plain_g", "Plain G", true);
        SwitchPreference colored = PrefsHelper.addSwitch(screen, "pref_show_search_bar_colored_g", "Coloured G", false);
        SwitchPreference original = PrefsHelper.addSwitch(screen, "pref_show_search_bar_original_g", "Original G", false);
        for (SwitchPreference option : new SwitchPreference[]{plain, colored, original}) {
            option.setOnPreferenceClickListener(new SwitchPreferenceListener(icon, plain, colored, original));
        }

        PrefsHelper.addLink(screen, "Drawer tabs", DrawerTabsFragment.class);
        PrefsHelper.addLink(screen, "Drawer folders", DrawerFolderFragment.class);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The Sesame switch shows the integration setting that searching reads: on by default, off once the companion refused.
        ((SwitchPreference) findPreference("pref_enable_sesame_search")).setChecked(SesameIntegration.readIntegrationEnabled(requireContext()));
    }
}
