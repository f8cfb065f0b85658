// Stand-in for Launcher3's LauncherStateManager: shows the all-apps drawer (ALL_APPS) or hides it (NORMAL).
package com.android.launcher3;

import android.view.View;

public class LauncherStateManager {
    private final Launcher mLauncher;
    private LauncherState mState = LauncherState.NORMAL;

    public LauncherStateManager(Launcher launcher) {
        mLauncher = launcher;
    }

    public LauncherState getState() {
        return mState;
    }

    public void goToState(LauncherState state) {
        goToState(state, mLauncher.isStarted(), null);
    }

    public void goToState(LauncherState state, boolean animated, Runnable onComplete) {
        mState = state;
        View apps = mLauncher.getAppsView();
        boolean show = state == LauncherState.ALL_APPS;
        if (!show) mLauncher.getAppsView().reset();
        apps.animate().cancel();
        apps.setVisibility(View.VISIBLE);
        Runnable end = () -> {
            apps.setVisibility(show ? View.VISIBLE : View.GONE);
            if (onComplete != null) onComplete.run();
        };
        if (animated) {
            // Fades the drawer over 200 ms; Launcher3 slides it by AllAppsTransitionController's
            // progress.
            apps.setAlpha(show ? 0f : 1f);
            apps.animate().alpha(show ? 1f : 0f).setDuration(200).withEndAction(end).start();
        } else {
            apps.setAlpha(show ? 1f : 0f);
            end.run();
        }
    }
}
