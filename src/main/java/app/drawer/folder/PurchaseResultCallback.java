/*
 * Writes into a Kotlin ObjectRef shared with the caller. A failed or null answer leaves element
 * unchanged, so the caller keeps whatever list it held before.
 */
package app.drawer.folder;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/** Purchase-history listener: a successful answer becomes the purchase list processPurchases looks through. */
public final class PurchaseResultCallback {
    public final ObjectRef<List<PurchaseInfo>> query;

    public PurchaseResultCallback(ObjectRef<List<PurchaseInfo>> query) {
        this.query = query;
    }

    public void onPurchaseHistoryResponse(int responseCode, List<PurchaseInfo> history) {
        if (responseCode == 0 && history != null) query.element = history;
    }
}
