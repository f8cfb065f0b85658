/*
 * Reads the launcher theme preference and changes the window only for the black theme.
 */
package common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.android.launcher3.Utilities;

/** Applies the launcher theme chosen in settings to an activity's window. */
public class ThemeHelper {

    public final Activity activity;

    public ThemeHelper(Activity activity) {
        this.activity = activity;
    }

    /** Day/night follows the app-wide mode App sets; the black theme also makes the background black. */
    public void apply() {
        // When the preference is unset, the default transparent_theme is used, which leaves the
        // window as the activity's theme made it.
        String theme = Utilities.getPrefs(activity).getString("pref_launcher_theme", "transparent_theme");
        if ("black_theme".equals(theme))
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }
}
