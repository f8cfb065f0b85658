// Stand-in for Play Billing's BillingClient (response codes: 0 OK, 1 cancelled, 3 unavailable, 4 item unavailable, 5 developer error, 6 error, -1 disconnected).
package app.drawer.folder;

import org.json.JSONObject;

import java.util.List;

public abstract class BillingClient {
    public interface SkuDetailsListener {
        void onSkuDetailsResponse(int responseCode, List<JSONObject> skuDetails);
    }

    public abstract boolean isReady();

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuParams params, SkuDetailsListener listener);
}
