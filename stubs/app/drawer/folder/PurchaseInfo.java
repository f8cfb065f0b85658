// Stand-in for Play Billing's Purchase: the Play Store's purchase JSON (the receipt) and its signature.
package app.drawer.folder;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseInfo {
    public final JSONObject json;
    public final String receipt;
    public final String signature;

    public PurchaseInfo(String receipt, String signature) throws JSONException {
        this.json = new JSONObject(receipt);
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** Reads INAPP_PURCHASE_DATA_LIST / INAPP_DATA_SIGNATURE_LIST of a billing service answer; null if absent or bad. */
    static List<PurchaseInfo> fromBundle(Bundle bundle) {
        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle == null ? null : bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // No list gives null here; Play Billing's BillingHelper then tries the single
        // INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE keys.
        if (data == null) return null;
        List<PurchaseInfo> purchases = new ArrayList<>();
        try {
            for (int i = 0; i < data.size(); i++) {
                purchases.add(new PurchaseInfo(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : null));
            }
        } catch (JSONException e) {
            BillingUtils.logWarn("BillingClient", "Got an exception trying to decode the purchase: " + e);
            return null;
        }
        return purchases;
    }

    public static final class PurchasesResult {
        public final int responseCode;
        public final List<PurchaseInfo> purchases;

        public PurchasesResult(int responseCode, List<PurchaseInfo> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }
    }
}
