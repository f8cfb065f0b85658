package app.drawer.folder;

import android.content.Context;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.SearchAlgorithm;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

/**
 * Drawer search: the drawer's apps whose title has a word starting with the query, ignoring case
 * (e.g. "ma" finds "Maps" and "Google Maps", not "Gmail").
 */
public class SearchContext implements SearchAlgorithm {
    public final Context context;

    public SearchContext(Context context) {
        this.context = context;
    }

    @Override
    public void doSearch(String query, AllAppsSearchBarController.Callbacks callback) {
        String q = query.trim().toLowerCase();
        ArrayList<ComponentKey> result = new ArrayList<>();
        for (AppInfo app : Launcher.getLauncher(context).getAppsView().getAppsStore().getApps()) {
            if (matches(String.valueOf(app.title).toLowerCase(), q)) {
                result.add(new ComponentKey(app.componentName, app.user));
            }
        }
        callback.onSearchResult(query, result);
    }

    public static boolean matches(String title, String query) {
        for (int i = title.indexOf(query); i >= 0; i = title.indexOf(query, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(title.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }
}
