/*
 * The bridge connection callback for one drawer search bar. On connect it applies the saved
 * pref_enable_sesame_search choice, and refreshes the bar's icons only when setSesameSearch
 * returns true. On disconnect it turns that search off unconditionally.
 */
package app.drawer.folder;

import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import projekt.launcher.App;
import projekt.launcher.views.qsb.AllAppsQsbLayout;

/**
 * Switches the drawer search bar to Sesame search (if enabled) once Sesame connects, and back off
 * when it goes away.
 */
public class WallpaperColorListener implements SesameInitOnComplete {
    public final AllAppsQsbLayout qsb;

    public WallpaperColorListener(AllAppsQsbLayout qsb) {
        this.qsb = qsb;
    }

    @Override
    public void onConnect() {
        // The preference defaults to false when it was never set.
        if (AllAppsQsbLayout.setSesameSearch(qsb, App.getPreferences().getBoolean("pref_enable_sesame_search", false))) {
            AllAppsQsbLayout.refreshSesameIcons(qsb);
        }
    }

    @Override
    public void onDisconnect() {
        AllAppsQsbLayout.setSesameSearch(qsb, false);
    }
}
