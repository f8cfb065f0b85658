/*
 * Keeps two sets of flattened component names in shared preferences, under "all_apps_hide" and
 * "all_dashboards_hide", and hides from the launcher any app found in either set, as well as the
 * package "projekt.launcher" itself. setAppHidden and setDashboardAppHidden each copy the stored
 * set, add or remove one name, write the set back and then reload the launcher model for every
 * user profile, so shouldShowApp is asked again for each app. All state lives in the static
 * preferences field, so instances hold nothing and the constructor ignores its context.
 */
package projekt.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserHandle;

import com.android.launcher3.AppFilter;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.compat.UserManagerCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;

/*
 * Our custom AppFilter, which implements hiding apps from app drawer
 *
 */

public class CustomAppFilter extends AppFilter {

    public static final SharedPreferences preferences = App.getPreferences();

    public CustomAppFilter(Context c) {}

    /**
     * Return set of apps to hide
     */
    public static Set<String> getHiddenApps() {
        // Returns a new HashSet rather than the set from getStringSet, because Android's
        // SharedPreferences forbids modifying that returned set; callers may freely add to or
        // remove from the copy.
        return new HashSet<>(preferences
                .getStringSet("all_apps_hide", Collections.emptySet()));
    }

    public static void reloadLauncherModel(Context context) {
        final LauncherModel model = LauncherAppState.getInstance(context).mModel;
        for (UserHandle user : UserManagerCompat.getInstance(context).getUserProfiles()) {
            // Reloads packages once for each user profile, so a hidden or shown app takes effect
            // in work profiles as well as the main one.
            model.onPackagesReload(user);
        }
    }

    /**
     * Hide or show the selected app in the app drawer and refresh the launcher model
     */
    public static void setAppHidden(Context context, String componentName, boolean add) {
        final Set<String> hiddenApps = getHiddenApps();
        try {
            if (add)
                hiddenApps.add(componentName);
            else
                hiddenApps.remove(componentName);
        } catch (UnsupportedOperationException ignored) {}
        // The whole set is saved before the reload, so the reloaded model already sees the new
        // entry.
        saveHiddenApps(hiddenApps);
        reloadLauncherModel(context);
    }

    /**
     * Save hidden apps
     */
    public static void saveHiddenApps(Set<String> hiddenApps) {
        SharedPreferences.Editor edit = preferences.edit();

        // The key is cleared and then written again with the new set, and each step is committed
        // asynchronously by apply().
        edit.remove("all_apps_hide").apply();
        edit.putStringSet("all_apps_hide", hiddenApps).apply();
    }

    public static void setDashboardAppHidden(Context context, String componentName, boolean add) {
        final Set<String> hiddenDashboardApps = new HashSet<>(preferences
                .getStringSet("all_dashboards_hide", Collections.emptySet()));
        if (add)
            hiddenDashboardApps.add(componentName);
        else
            hiddenDashboardApps.remove(componentName);

        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("all_dashboards_hide").apply();
        edit.putStringSet("all_dashboards_hide", hiddenDashboardApps).apply();
        reloadLauncherModel(context);
    }

    @Override
    public boolean shouldShowApp(final ComponentName app) {
        // An app is hidden if its flattened name, for example "com.example/com.example.Main", is
        // in either stored set. A missing key reads as an empty set, which hides nothing except
        // the launcher's own package.
        return !getHiddenApps().contains(app.flattenToString()) &&
                !new HashSet<>(preferences.getStringSet("all_dashboards_hide",
                        Collections.emptySet())).contains(app.flattenToString()) &&
                !app.getPackageName().equals("projekt.launcher");
    }
}
