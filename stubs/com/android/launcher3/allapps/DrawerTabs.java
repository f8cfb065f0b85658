// Stand-in for the Launcher3 fork's drawer tab strip: the drawer tabs of the settings
// (Utilities.getDrawerTabs) in a row over the app grid; a tap shows only that tab's folders
// (Utilities.getDrawerFolders) and apps, the active tab in its own colour.
package com.android.launcher3.allapps;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import app.drawer.folder.DrawerFolderInfo;
import projekt.launcher.App;
import projekt.launcher.R;

public class DrawerTabs extends LinearLayout {
    private static final int ACTIVE_COLOR = 0xFF4DB6AC;
    private final AllAppsContainerView mContainer;
    private final int mGridTop;

    /** Sits where the grid's first row starts; while shown, the grid starts below it. */
    public DrawerTabs(AllAppsContainerView container) {
        super(container.getContext());
        mContainer = container;
        AllAppsRecyclerView grid = container.getActiveRecyclerView();
        mGridTop = grid.getPaddingTop();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (32 * getResources().getDisplayMetrics().density), Gravity.TOP);
        lp.topMargin = ((MarginLayoutParams) grid.getLayoutParams()).topMargin + mGridTop;
        container.addView(this, lp);
    }

    /**
     * Rebuilds the row: tabs by position, then title; "All apps" first unless pref_show_zeroth_tab
     * is off, leaving out the apps of the tabs when pref_hide_apps_main_page is on.
     */
    public void update() {
        SharedPreferences prefs = App.getPreferences();
        List<DrawerFolderInfo> tabs = Utilities.getDrawerTabs();
        tabs.sort(Comparator.<DrawerFolderInfo>comparingInt(t -> t.position).thenComparing(t -> t.title.toString()));
        Set<ComponentName> inTabs = new HashSet<>();
        for (DrawerFolderInfo tab : tabs) inTabs.addAll(apps(tab));
        Set<ComponentName> hidden = prefs.getBoolean("pref_hide_apps_main_page", false) ? inTabs : new HashSet<>();
        if (prefs.getBoolean("pref_show_zeroth_tab", true) || tabs.isEmpty()) tabs.add(0, null);
        removeAllViews();
        setVisibility(tabs.size() > 1 ? VISIBLE : GONE);
        AllAppsRecyclerView grid = mContainer.getActiveRecyclerView();
        grid.setPadding(grid.getPaddingLeft(), mGridTop + (tabs.size() > 1 ? getLayoutParams().height : 0),
                grid.getPaddingRight(), grid.getPaddingBottom());
        for (DrawerFolderInfo tab : tabs) {
            TextView label = new TextView(getContext());
            label.setText(tab == null ? getContext().getString(R.string.drawer_tab_all_title) : tab.title);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> show(label, tab, hidden));
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        show((TextView) getChildAt(0), tabs.get(0), hidden);
    }

    /**
     * Shows the folders whose parentTabId is the tab's id (-1 for "All apps"), by title, then the
     * tab's apps that are in none of them.
     */
    private void show(TextView label, DrawerFolderInfo tab, Set<ComponentName> hidden) {
        for (int i = 0; i < getChildCount(); i++)
            ((TextView) getChildAt(i)).setTextColor(getChildAt(i) == label ? ACTIVE_COLOR : Color.WHITE);
        int tabId = tab == null ? -1 : tab.tabId;
        List<DrawerFolderInfo> folders = new ArrayList<>();
        Set<ComponentName> inFolders = new HashSet<>();
        for (DrawerFolderInfo folder : Utilities.getDrawerFolders()) {
            if (folder.parentTabId != tabId) continue;
            folders.add(folder);
            inFolders.addAll(apps(folder));
        }
        folders.sort(Comparator.comparing(f -> f.title.toString(), String.CASE_INSENSITIVE_ORDER));
        Set<ComponentName> only = tab == null ? null : apps(tab);
        filter(app -> !inFolders.contains(app.componentName) && (only == null
                ? !hidden.contains(app.componentName) : only.contains(app.componentName)), folders);
    }

    /** A tap on a folder of the grid: shows the folder's apps. */
    void open(DrawerFolderInfo folder) {
        Set<ComponentName> apps = apps(folder);
        filter(app -> apps.contains(app.componentName), new ArrayList<>());
    }

    private void filter(Predicate<AppInfo> apps, List<DrawerFolderInfo> folders) {
        mContainer.getApps().setTabFilter(apps, folders);
        mContainer.getActiveRecyclerView().onSearchResultsChanged();
    }

    private static Set<ComponentName> apps(DrawerFolderInfo tab) {
        Set<ComponentName> apps = new HashSet<>();
        for (ShortcutInfo item : tab.contents) apps.add(item.getTargetComponent());
        return apps;
    }
}
