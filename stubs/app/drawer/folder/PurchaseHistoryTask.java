// Stand-in for Play Billing's purchase-history query: asks the billing service, answers the callback on the main thread.
package app.drawer.folder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class PurchaseHistoryTask implements Runnable {
    public final PlayBillingClient client;
    public final String skuType;
    public final PurchaseResultCallback callback;

    public PurchaseHistoryTask(PlayBillingClient client, String skuType, PurchaseResultCallback callback) {
        this.client = client;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // One call with a null continuation token; Play Billing repeats it while a token comes
        // back.
        Bundle answer = client.call(PlayBillingClient.GET_PURCHASE_HISTORY, skuType, null);
        int code = PlayBillingClient.responseCode(answer);
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onPurchaseHistoryResponse(code, code == 0 ? PurchaseInfo.fromBundle(answer) : null));
    }
}
