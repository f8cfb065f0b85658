/*
 * Reacts only to response code 0 by calling App.refreshLauncher; other codes and the purchase list
 * itself are ignored.
 */
package app.drawer.folder;

import java.util.List;

import projekt.launcher.App;

/** Hears the purchase updates PurchaseManager receives; a completed purchase refreshes the launcher. */
public final class ComponentListener implements PurchasesUpdatedListener {
    public final App app;

    public ComponentListener(App app) {
        this.app = app;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<PurchaseInfo> purchases) {
        if (responseCode == 0) App.refreshLauncher();
    }
}
