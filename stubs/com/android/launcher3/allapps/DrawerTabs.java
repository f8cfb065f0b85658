// Stand-in for the Launcher3 fork's drawer tab strip: the drawer tabs of the settings
// (Utilities.getDrawerTabs) in a row under the search bar; a tap shows only that tab's apps.
package com.android.launcher3.allapps;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.drawer.folder.DrawerFolderInfo;
import projekt.launcher.App;
import projekt.launcher.R;

public class DrawerTabs extends LinearLayout {
    private final AllAppsContainerView mContainer;

    public DrawerTabs(AllAppsContainerView container) {
        super(container.getContext());
        mContainer = container;
        float dp = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (32 * dp), Gravity.TOP);
        lp.topMargin = (int) (60 * dp);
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
        for (DrawerFolderInfo tab : tabs) {
            TextView label = new TextView(getContext());
            label.setText(tab == null ? getContext().getString(R.string.drawer_tab_all_title) : tab.title);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setOnClickListener(v -> show(tab, hidden));
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        show(tabs.get(0), hidden);
    }

    private void show(DrawerFolderInfo tab, Set<ComponentName> hidden) {
        Set<ComponentName> only = tab == null ? null : apps(tab);
        mContainer.getApps().setTabFilter(app -> only == null ? !hidden.contains(app.componentName)
                : only.contains(app.componentName));
        mContainer.getActiveRecyclerView().onSearchResultsChanged();
    }

    private static Set<ComponentName> apps(DrawerFolderInfo tab) {
        Set<ComponentName> apps = new HashSet<>();
        for (ShortcutInfo item : tab.contents) apps.add(item.getTargetComponent());
        return apps;
    }
}
