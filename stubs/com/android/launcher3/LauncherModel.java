// Stand-in for Launcher3's LauncherModel: lists the launcher activities of every profile through
// LauncherApps, keeps those the AppFilter lets through, and pushes the list to the launcher. With the
// app's "Add icon to home screen" setting on, a newly installed app also goes on the home screen.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;

import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LauncherModel {
    private static HandlerThread sWorkerThread;

    private final LauncherAppState mApp;
    private AppFilter mAppFilter = new AppFilter();
    private WeakReference<Launcher> mCallbacks = new WeakReference<>(null);
    /** The apps put on the home screen, in the order of their cells. */
    public final List<ComponentName> mHomeApps = new ArrayList<>();
    public final List<AppInfo> mApps = new ArrayList<>();

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    public static synchronized Looper getWorkerLooper() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("launcher-loader");
            sWorkerThread.start();
        }
        return sWorkerThread.getLooper();
    }

    public void setAppFilter(AppFilter filter) {
        mAppFilter = filter;
    }

    public void initialize(Launcher callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    public Object getCallback() {
        return mCallbacks.get();
    }

    /**
     * The page is ignored and the whole list is rebuilt at once; Launcher3 uses it to bind that
     * page first.
     */
    public void forceReload(int page) {
        reload();
    }

    /**
     * Reloads with the package's icons and titles loaded afresh (e.g. the calendar's on a new day); a
     * new app also goes on home (addToHome).
     */
    public void onPackageChanged(String packageName, UserHandle user) {
        // Runs on the caller's thread, unlike Launcher3's loader-thread task; addToHome goes first
        // so mApps does not yet hold a new app.
        addToHome(packageName, user);
        mApp.mIconCache.removeIconsForPkg(packageName, user);
        reload();
    }

    public void onPackagesReload(UserHandle user) {
        reload();
    }

    public void updatePinnedShortcuts(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandle user) {
        reload();
    }

    /** Rebuilds the app list on the main thread and hands it to the launcher. */
    public void reload() {
        // The list is built on the main thread here; Launcher3 loads on its worker thread and only
        // binds on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::reload);
            return;
        }
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(mApp.mContext);
        List<AppInfo> apps = new ArrayList<>();
        for (UserHandle user : UserManagerCompat.getInstance(mApp.mContext).getUserProfiles()) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                ComponentName cn = info.getComponentName();
                if (!mAppFilter.shouldShowApp(cn)) continue;
                AppInfo app = new AppInfo(mApp.mContext, info, user);
                mApp.mIconCache.getTitleAndIcon(app, info);
                apps.add(app);
            }
        }
        synchronized (mApps) {
            mApps.clear();
            mApps.addAll(apps);
        }
        Launcher launcher = mCallbacks.get();
        if (launcher != null) launcher.bindAllApplications(apps);
    }

    /** The package's launcher activities that the model did not list yet, while pref_add_icon_to_home is on. */
    private void addToHome(String packageName, UserHandle user) {
        if (!Utilities.getPrefs(mApp.mContext).getBoolean("pref_add_icon_to_home", true)) return;
        for (LauncherActivityInfo info : LauncherAppsCompat.getInstance(mApp.mContext).getActivityList(packageName, user)) {
            ComponentName cn = info.getComponentName();
            if (mApps.stream().noneMatch(app -> app.componentName.equals(cn)) && !mHomeApps.contains(cn)) mHomeApps.add(cn);
        }
    }
}
