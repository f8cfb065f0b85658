/*
 * Holds the launcher until run, which goes from the all-apps view to its search UI manager and
 * starts searching there.
 */
package app.drawer.folder;

import com.android.launcher3.Launcher;

/**
 * Runs once the drawer is open for the app_search action: focuses the drawer's search bar.
 */
public class AllAppsStateCallback implements Runnable {
    public final Launcher launcher;

    public AllAppsStateCallback(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.getAppsView().getSearchUiManager().startSearching();
    }
}
