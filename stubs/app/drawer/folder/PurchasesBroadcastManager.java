// Stand-in for Play Billing's BillingBroadcastManager: hands PURCHASES_UPDATED broadcasts to the purchases listener.
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PurchasesBroadcastManager {
    public final Context context;
    public final Receiver receiver;

    public PurchasesBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new Receiver(listener);
    }

    public static final class Receiver extends BroadcastReceiver {
        public final PurchasesUpdatedListener listener;
        public boolean registered;

        Receiver(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing RESPONSE_CODE counts as 6 here; Play Billing reads it as OK.
            listener.onPurchasesUpdated(intent.getIntExtra("RESPONSE_CODE", 6), PurchaseInfo.fromBundle(intent.getExtras()));
        }
    }
}
