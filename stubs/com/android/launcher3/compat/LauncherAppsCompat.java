// Stand-in for Launcher3's LauncherAppsCompat: hands on to the platform LauncherApps.
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;

import java.util.List;

public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    private final LauncherApps mLauncherApps;
    private final Context mContext;

    private LauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) sInstance = new LauncherAppsCompat(context.getApplicationContext());
        return sInstance;
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }

    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        LauncherActivityInfo info = intent == null ? null : mLauncherApps.resolveActivity(intent, user);
        // A host that does not resolve (Robolectric's LauncherApps): the listed activity of the component.
        if (info == null && intent != null && intent.getComponent() != null) {
            for (LauncherActivityInfo a : getActivityList(intent.getComponent().getPackageName(), user)) {
                if (a.getComponentName().equals(intent.getComponent())) return a;
            }
        }
        return info;
    }

    /**
     * Any app the platform finds is returned here; Launcher3 also returns null for an app that is
     * not installed for the user or is disabled.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            return mLauncherApps.getApplicationInfo(packageName, flags, user);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void startActivityForProfile(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
        mLauncherApps.startMainActivity(component, user, sourceBounds, opts);
    }

    public void showAppDetailsForProfile(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
        // What LauncherApps.startAppDetailsActivity does for the user's own profile (Robolectric lacks it).
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setSourceBounds(sourceBounds);
        mContext.startActivity(intent, opts);
    }
}
