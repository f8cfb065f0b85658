/*
 * Connects billing setup to the purchase flow for one activity. Response code 0, the billing
 * success code, goes straight to launchPurchaseFlow; any other code is passed to
 * onPurchasesUpdated with no purchase list.
 */
package app.drawer.folder;

import android.app.Activity;

/** Once billing is set up, starts the purchase flow; a failed setup is reported like a failed purchase. */
public final class LaunchPurchaseRunnable implements BillingConnectionListener {
    public final PurchaseManager manager;
    public final Activity activity;

    public LaunchPurchaseRunnable(PurchaseManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(int responseCode) {
        if (responseCode == 0) manager.launchPurchaseFlow(activity);
        else manager.onPurchasesUpdated(responseCode, null);
    }
}
