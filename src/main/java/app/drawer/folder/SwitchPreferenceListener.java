/*
 * Forwards a preference click to Defaults.onPreferenceClicked along with the four preferences
 * captured at construction, and always reports the click as handled.
 */
package app.drawer.folder;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

/**
 * A click listener that hands the clicked preference, together with its host and switches, to Defaults.
 */
public final class SwitchPreferenceListener implements Preference.OnPreferenceClickListener {
    private final Preference preference;
    private final SwitchPreference firstSwitch;
    private final SwitchPreference secondSwitch;
    private final SwitchPreference thirdSwitch;

    public SwitchPreferenceListener(Preference preference, SwitchPreference firstSwitch,
                                    SwitchPreference secondSwitch, SwitchPreference thirdSwitch) {
        this.preference = preference;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        // The captured preference goes first and the clicked one last, so the handler gets both
        // even when a different preference was clicked.
        Defaults.onPreferenceClicked(
                preference,
                firstSwitch,
                secondSwitch,
                thirdSwitch,
                pref);
        return true;
    }
}
