// Stand-in for Launcher3's LauncherAppState: the one holder of the model, icon cache, icons handler
// and device profile; mLauncher is the running home activity, if any.
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.graphics.DrawableFactory;

import app.drawer.folder.IconsHandler;

public class LauncherAppState {
    public static LauncherAppState INSTANCE;

    public final Context mContext;
    public final InvariantDeviceProfile mInvariantDeviceProfile;
    public final IconCache mIconCache;
    public final LauncherModel mModel;
    public IconsHandler mIconsHandler;
    public DrawableFactory mDrawableFactory = new DrawableFactory();
    public Launcher mLauncher;

    public static LauncherAppState getInstance(Context context) {
        // One per application (a new one only where the host makes a new Application, as each test does).
        if (INSTANCE == null || INSTANCE.mContext != context.getApplicationContext()) {
            new LauncherAppState(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public static InvariantDeviceProfile getIDP(Context context) {
        return getInstance(context).mInvariantDeviceProfile;
    }

    private LauncherAppState(Context context) {
        // Unlike Launcher3's, this constructor registers no package or locale listeners, so the
        // model changes only through calls made on it.
        INSTANCE = this;
        mContext = context;
        mInvariantDeviceProfile = new InvariantDeviceProfile(context);
        mIconCache = new IconCache(context);
        mModel = new LauncherModel(this);
        mIconsHandler = new IconsHandler(context, mIconCache);
    }
}
