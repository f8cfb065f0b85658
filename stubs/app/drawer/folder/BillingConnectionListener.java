// Stand-in for Play Billing's BillingClientStateListener: told the response code of the billing setup.
package app.drawer.folder;

public interface BillingConnectionListener {
    void onSetupFinished(int responseCode);
}
