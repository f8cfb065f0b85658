/*
 * Static helper that turns a row's "screen" extra into a fragment by reflection and opens it in
 * the settings activity.
 */
package app.drawer.folder;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;

/** Opens the screens that the sub-screens' rows name (PrefsHost). */
public class PrefsHelper {

    /** Opens the screen the clicked row names; Back returns to the host screen. */
    public static void handleClick(PrefsHost host, Preference preference) {
        String screen = preference.getExtras().getString("screen");
        try {
            // The named class needs a public no-argument constructor; a missing class or
            // constructor is only logged, and nothing opens.
            Fragment fragment = (Fragment) Class.forName(screen).newInstance();
            SettingsActivity.openFragment((SettingsActivity) host.requireActivity(), fragment, true);
        } catch (ReflectiveOperationException e) {
            Log.e("PrefsHelper", "cannot open " + screen, e);
        }
    }
}
