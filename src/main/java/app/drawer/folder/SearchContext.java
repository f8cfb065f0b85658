/*
 * Runs drawer search synchronously and reports one combined list through a single callback. The
 * first pass takes the bridge's app results that exist in the drawer's store. The second pass
 * walks the drawer's app list and appends each app whose lower-cased title passes matches,
 * skipping keys already taken. Both passes use the launcher that belongs to the given context.
 */
package app.drawer.folder;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.SearchAlgorithm;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

import ninja.sesame.lib.bridge.v1.SesameShortcut;

/**
 * Drawer search: the drawer's apps, in its order, whose title has a word starting with the query, ignoring case
 * (e.g. "ma" finds "Maps" and "Google Maps", not "Gmail"); with Sesame connected its app results lead.
 */
public class SearchContext implements SearchAlgorithm {
    public final Context context;

    public SearchContext(Context context) {
        this.context = context;
    }

    @Override
    public void doSearch(String query, AllAppsSearchBarController.Callbacks callback) {
        // Only the local match uses the trimmed, lower-cased query; the bridge gets the query as
        // typed.
        String q = query.trim().toLowerCase();
        ArrayList<ComponentKey> result = new ArrayList<>();
        AllAppsContainerView drawer = Launcher.getLauncher(context).getAppsView();
        AllAppsStore store = drawer.getAppsStore();
        // With Sesame connected, the drawer apps it finds come first, in its order (ids are component names).
        for (SesameShortcut found : SesameIntegration.search(query, -1, 0, false, null, 0).appResults) {
            ComponentName cn = ComponentName.unflattenFromString(found.id);
            // Ids that don't parse as a component are dropped, and keys use the current user, so
            // this pass never yields another profile's apps.
            ComponentKey key = cn == null ? null : new ComponentKey(cn, Process.myUserHandle());
            // The store lookup keeps the results to apps the drawer actually holds.
            if (key != null && store.getApp(key) != null) result.add(key);
        }
        for (AppInfo app : drawer.getApps().getApps()) {
            ComponentKey key = new ComponentKey(app.componentName, app.user);
            // The contains check stops an app already found by the bridge from being listed twice.
            if (matches(String.valueOf(app.title).toLowerCase(), q) && !result.contains(key)) {
                result.add(key);
            }
        }
        callback.onSearchResult(query, result);
    }

    public static boolean matches(String title, String query) {
        // Tries every occurrence of the query. For "maps" and "ma" the hit at index 0 matches at
        // once. For "gmail" and "ma" the only hit is at 1, after the letter 'g', so it fails. An
        // empty query hits index 0, so every app is listed.
        for (int i = title.indexOf(query); i >= 0; i = title.indexOf(query, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(title.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }
}
