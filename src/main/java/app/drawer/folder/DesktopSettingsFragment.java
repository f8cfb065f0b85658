/*
 * Builds the screen from XML, then fills the calendar-app list from the launchable apps and gives
 * the temperature unit a locale default. The colour row is driven through a dialog that writes
 * straight into App preferences.
 */
package app.drawer.folder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.views.ColorPickerPreference;

/** Desktop settings: the "At a glance" line, its weather and colour, and the gesture, font and overview screens. */
public class DesktopSettingsFragment extends PrefsHost {
    /** The colours of R.array.smartspace_color_entries, in the same order. */
    static final int[] COLORS = {-1, Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.desktop_preferences);

        // The app a tap on the line opens: one of the installed apps.
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Parallel arrays: entry i and value i come from the same app, and a package with two
        // launcher activities shows twice.
        CharSequence[] names = new CharSequence[apps.size()], packages = new CharSequence[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            names[i] = apps.get(i).loadLabel(pm);
            packages[i] = apps.get(i).activityInfo.packageName;
        }
        ListPreference calendar = findPreference("pref_calendar_app");
        calendar.setEntries(names);
        calendar.setEntryValues(packages);

        ListPreference unit = findPreference("pref_temperature_unit");
        // Applies only when no unit was ever stored; a saved choice is never overwritten.
        if (unit.getValue() == null) unit.setValue(Defaults.defaultTemperatureUnit());

        // -1 (no colour) shows as white in the preview.
        ColorPickerPreference color = findPreference("pref_smartspace_color");
        color.setColor(App.getPreferences().getInt("pref_smartspace_color", -1));
        color.setOnPreferenceClickListener(preference -> {
            new AlertDialog.Builder(preference.getContext())
                    .setTitle(preference.getTitle())
                    .setItems(R.array.smartspace_color_entries, (dialog, which) -> {
                        // The value is written to App.getPreferences() and the preview is updated
                        // at once, without waiting for a preference change.
                        App.getPreferences().edit().putInt("pref_smartspace_color", COLORS[which]).apply();
                        color.setColor(COLORS[which]);
                    })
                    .show();
            // Returning true marks the click as handled.
            return true;
        });
    }
}
