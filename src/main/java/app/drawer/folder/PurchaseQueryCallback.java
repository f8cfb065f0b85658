/*
 * Receives the SKU query answer for one activity. A success with at least one SKU starts the
 * billing flow for the first entry's productId; anything else goes to onPurchasesUpdated with a
 * null purchase list.
 */
package app.drawer.folder;

import android.app.Activity;

import org.json.JSONObject;

import java.util.List;

/** Gets the SKU details of the purchase flow: starts the Play Store buy flow for the first SKU, else reports the error. */
public final class PurchaseQueryCallback implements BillingClient.SkuDetailsListener {
    public final PurchaseManager manager;
    public final Activity activity;

    public PurchaseQueryCallback(PurchaseManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<JSONObject> skuDetails) {
        // Only the first SKU is used, and billingClient must be a PlayBillingClient for the cast
        // to succeed.
        if (responseCode == 0 && skuDetails != null && !skuDetails.isEmpty()) {
            ((PlayBillingClient) manager.billingClient).launchBillingFlow(activity, skuDetails.get(0).optString("productId"));
        } else {
            // 4 = item unavailable: the SKU list came back empty
            manager.onPurchasesUpdated(responseCode == 0 ? 4 : responseCode, null);
        }
    }
}
