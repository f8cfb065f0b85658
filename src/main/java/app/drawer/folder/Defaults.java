/*
 * Static helpers shared by the settings rows.
 */
package app.drawer.folder;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import java.util.Locale;

/** Default values and the shared click rule of settings rows. */
public class Defaults {

    /**
     * Three switches that act as one choice: the clicked one stays on, the other two go off, and
     * the host row shows the title of the one chosen.
     */
    public static void onPreferenceClicked(Preference host, SwitchPreference first, SwitchPreference second,
                                           SwitchPreference third, Preference clicked) {
        // The comparison is by identity: clicked must be one of these three objects, or all three
        // end up off.
        for (SwitchPreference option : new SwitchPreference[]{first, second, third})
            option.setChecked(option == clicked);
        host.setSummary(clicked.getTitle());
    }

    /** Fahrenheit where the country uses it (US, Liberia, Myanmar), Celsius elsewhere. */
    public static String defaultTemperatureUnit() {
        String country = Locale.getDefault().getCountry();
        // Read from the default locale's country code, so an empty or any other code gives
        // Celsius. The returned strings are the stored values of the unit list.
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? "use_fahrenheit" : "use_celsius";
    }
}
