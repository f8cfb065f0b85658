package app.drawer.folder;

import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.views.ColorPickerPreference;

/** Desktop settings: the "At a glance" line, its weather and colour, and the gesture, font and overview screens. */
public class DesktopSettingsFragment extends PrefsHost {
    static final String[] COLOR_NAMES = {"Default", "White", "Black", "Red", "Green", "Blue"};
    static final int[] COLORS = {-1, Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};

    @Override
    public void addPreferences(PreferenceScreen screen) {
        PrefsHelper.addSwitch(screen, "pref_smartspace", "At a glance", false);
        PrefsHelper.addSwitch(screen, "pref_smartspace_show_weather", "Weather", false);
        PrefsHelper.addSwitch(screen, "pref_smartspace_show_events", "Calendar events", true);
        ListPreference unit = new ListPreference(screen.getContext());
        unit.setKey("pref_temperature_unit");
        unit.setTitle("Temperature unit");
        unit.setEntries(new CharSequence[]{"Celsius", "Fahrenheit"});
        unit.setEntryValues(new CharSequence[]{"use_celsius", "use_fahrenheit"});
        unit.setDefaultValue(Defaults.defaultTemperatureUnit());
        unit.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        screen.addPreference(unit);
        EditTextPreference location = new EditTextPreference(screen.getContext());
        location.setKey("pref_weather_owm_location");
        location.setTitle("Weather location");
        location.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        screen.addPreference(location);
        PrefsHelper.addSwitch(screen, "pref_smartspace_color_toggle", "Custom text colour", false);

        // -1 (no colour) shows as white in the preview.
        ColorPickerPreference color = new ColorPickerPreference(screen.getContext());
        color.setKey("pref_smartspace_color");
        color.setTitle("Text colour");
        color.setWidgetLayoutResource(R.layout.color_preview);
        color.setColor(App.getPreferences().getInt("pref_smartspace_color", -1));
        color.setOnPreferenceClickListener(preference -> {
            new AlertDialog.Builder(preference.getContext())
                    .setTitle(preference.getTitle())
                    .setItems(COLOR_NAMES, (dialog, which) -> {
                        App.getPreferences().edit().putInt("pref_smartspace_color", COLORS[which]).apply();
                        color.setColor(COLORS[which]);
                    })
                    .show();
            return true;
        });
        screen.addPreference(color);

        PrefsHelper.addLink(screen, "Gestures", GesturesFragment.class);
        PrefsHelper.addLink(screen, "Font", FontSettingsFragment.class);
        PrefsHelper.addLink(screen, "Overview actions", OverviewCustomizeFragment.class);
    }
}
