// Stand-in for Launcher3's AlphabeticalAppsList: the drawer's folders and apps sorted by title, or
// the search results in their given order while a filter is set.
package com.android.launcher3.allapps;

import com.android.launcher3.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.drawer.folder.DrawerFolderInfo;

public class AlphabeticalAppsList implements AllAppsStore.OnUpdateListener {
    private final AllAppsStore mAllAppsStore;
    private final List<AppInfo> mApps = new ArrayList<>();
    public final List<AppInfo> mFilteredApps = new ArrayList<>();
    public final List<DrawerFolderInfo> mFolders = new ArrayList<>();
    private List<DrawerFolderInfo> mTabFolders = new ArrayList<>();
    private ArrayList<ComponentKey> mSearchResults;
    private Predicate<AppInfo> mTabFilter = app -> true;

    public AlphabeticalAppsList(AllAppsStore store) {
        mAllAppsStore = store;
        store.mUpdateListeners.add(this);
    }

    public List<AppInfo> getApps() {
        return mApps;
    }

    public boolean hasNoFilteredResults() {
        return mSearchResults != null && mFilteredApps.isEmpty();
    }

    /** Shows only results (null: every app); true when that changed the list. */
    public boolean setOrderedFilter(ArrayList<ComponentKey> results) {
        if (mSearchResults == results || (mSearchResults != null && mSearchResults.equals(results))) return false;
        mSearchResults = results;
        updateFilteredApps();
        return true;
    }

    /** Without a search, shows the folders, then the apps that filter lets through, of the chosen drawer tab (DrawerTabs). */
    public void setTabFilter(Predicate<AppInfo> filter, List<DrawerFolderInfo> folders) {
        mTabFilter = filter;
        mTabFolders = folders;
        updateFilteredApps();
    }

    @Override
    public void onAppsUpdated() {
        mApps.clear();
        mApps.addAll(mAllAppsStore.getApps());
        Collator collator = Collator.getInstance();
        // Only titles are compared here, so two apps with equal titles keep the store's order;
        // Launcher3's comparator also breaks ties by component name and then by user.
        mApps.sort((a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        updateFilteredApps();
    }

    private void updateFilteredApps() {
        mFilteredApps.clear();
        mFolders.clear();
        if (mSearchResults == null) {
            mFolders.addAll(mTabFolders);
            for (AppInfo app : mApps) if (mTabFilter.test(app)) mFilteredApps.add(app);
        } else {
            for (ComponentKey key : mSearchResults) {
                AppInfo app = mAllAppsStore.getApp(key);
                if (app != null) mFilteredApps.add(app);
            }
        }
    }
}
