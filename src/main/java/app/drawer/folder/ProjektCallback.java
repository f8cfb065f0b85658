/*
 * Passes the Sesame connection events on to App.initCallbacks; on connect it first brings the
 * integration state up to date.
 */
package app.drawer.folder;

import java.util.ArrayList;

import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import projekt.launcher.App;

/**
 * The app's Sesame connection callback: on connect syncs the integration state with the companion,
 * and hands connect and disconnect on to every App.initCallbacks entry.
 */
public final class ProjektCallback implements SesameInitOnComplete {
    public final App app;

    public ProjektCallback(App app) {
        this.app = app;
    }

    @Override
    public void onConnect() {
        // The companion may have withdrawn the integration meanwhile: ask its provider, then tell it the state.
        SesameIntegration.syncIntegrationState(app);
        // Runs only after the sync, so the companion is told the freshly read state.
        SesameIntegration.notifyIntegrationChanged();
        // Iterates a copy, so a callback may add or remove entries in App.initCallbacks during the
        // loop without breaking it.
        for (SesameInitOnComplete callback : new ArrayList<>(App.initCallbacks)) {
            callback.onConnect();
        }
    }

    @Override
    public void onDisconnect() {
        for (SesameInitOnComplete callback : new ArrayList<>(App.initCallbacks)) {
            callback.onDisconnect();
        }
    }
}
