/*
 * A callback handed to the billing setup. When setup finishes, it asks the purchase manager to
 * refresh, but only if the setup reported response code 0.
 */
package app.drawer.folder;

/** Once billing is set up, checks the purchases; without billing the pro state is left as it is. */
public final class RefreshOnConnectRunnable implements BillingConnectionListener {
    public final PurchaseManager manager;

    public RefreshOnConnectRunnable(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(int responseCode) {
        // Any non-zero code skips the refresh, so no purchase query is made on a failed
        // connection.
        if (responseCode == 0) manager.refreshPurchases();
    }
}
