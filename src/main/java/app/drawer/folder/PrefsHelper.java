package app.drawer.folder;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import projekt.launcher.activities.SettingsActivity;

/** Row helpers of the sub-screens built in code (PrefsHost). */
public class PrefsHelper {

    /** Opens the screen the clicked row names; Back returns to the host screen. */
    public static void handleClick(PrefsHost host, Preference preference) {
        String screen = preference.getExtras().getString("screen");
        try {
            Fragment fragment = (Fragment) Class.forName(screen).newInstance();
            SettingsActivity.openFragment((SettingsActivity) host.requireActivity(), fragment, true);
        } catch (ReflectiveOperationException e) {
            Log.e("PrefsHelper", "cannot open " + screen, e);
        }
    }

    public static SwitchPreference addSwitch(PreferenceGroup group, String key, String title, boolean defaultValue) {
        SwitchPreference preference = new SwitchPreference(group.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        group.addPreference(preference);
        return preference;
    }

    /** A row that opens the given screen; its key is the screen's simple name. */
    public static Preference addLink(PreferenceGroup group, String title, Class<? extends Fragment> screen) {
        Preference preference = new Preference(group.getContext());
        preference.setKey(screen.getSimpleName());
        preference.setTitle(title);
        preference.getExtras().putString("screen", screen.getName());
        group.addPreference(preference);
        return preference;
    }
}
