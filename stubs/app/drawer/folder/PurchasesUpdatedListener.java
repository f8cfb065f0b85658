// Stand-in for Play Billing's PurchasesUpdatedListener.
package app.drawer.folder;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<PurchaseInfo> purchases);
}
