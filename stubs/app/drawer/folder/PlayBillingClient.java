// Stand-in for Play Billing 1.2's BillingClientImpl: talks to the Play Store's IInAppBillingService (AIDL, API 3/6) over its binder.
package app.drawer.folder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlayBillingClient extends BillingClient {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    // Transactions: isBillingSupported(api, pkg, type) → int; getSkuDetails(api, pkg, type, Bundle); getBuyIntent(api,
    // pkg, sku, type, payload); getPurchases(api, pkg, type, token); getPurchaseHistory(api, pkg, type, token, Bundle).
    static final int IS_BILLING_SUPPORTED = 1, GET_SKU_DETAILS = 2, GET_BUY_INTENT = 3, GET_PURCHASES = 4, GET_PURCHASE_HISTORY = 9;

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int clientState;
    public final Context applicationContext;
    public final PurchasesUpdatedListener listener;
    public final PurchasesBroadcastManager broadcastManager;
    public ServiceConnection serviceConnection;
    public ExecutorService executorService;
    public IBinder service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.applicationContext = context.getApplicationContext();
        this.listener = listener;
        this.broadcastManager = new PurchasesBroadcastManager(applicationContext, listener);
    }

    @Override
    public boolean isReady() {
        return clientState == 2 && service != null;
    }

    @Override
    public void endConnection() {
        if (broadcastManager.receiver.registered) {
            applicationContext.unregisterReceiver(broadcastManager.receiver);
            broadcastManager.receiver.registered = false;
        }
        if (serviceConnection != null) {
            try {
                applicationContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException notBound) {
                // the bind had failed
            }
        }
        if (executorService != null) executorService.shutdownNow();
        serviceConnection = null;
        service = null;
        executorService = null;
        clientState = 3;
    }

    @Override
    public void querySkuDetailsAsync(SkuParams params, SkuDetailsListener skuListener) {
        if (executorService == null) executorService = Executors.newFixedThreadPool(BillingUtils.NUMBER_OF_CORES);
        executorService.submit(() -> {
            Bundle skus = new Bundle();
            // All SKUs go in one request; Play Billing splits the list into batches of 20.
            skus.putStringArrayList("ITEM_ID_LIST", params.skusList);
            Bundle answer = call(GET_SKU_DETAILS, params.skuType, skus);
            List<JSONObject> details = new ArrayList<>();
            List<String> list = answer == null ? null : answer.getStringArrayList("DETAILS_LIST");
            for (String json : list == null ? new ArrayList<String>() : list) {
                try {
                    details.add(new JSONObject(json));
                } catch (JSONException e) {
                    BillingUtils.logWarn("BillingClient", "Got a JSON exception trying to decode SkuDetails: " + e);
                }
            }
            mainHandler.post(() -> skuListener.onSkuDetailsResponse(responseCode(answer), details));
        });
    }

    public PurchaseInfo.PurchasesResult queryPurchases(String skuType, boolean queryHistory) {
        // This reads one page only, because the continuation token sent is always null; Play
        // Billing repeats the call until INAPP_CONTINUATION_TOKEN comes back empty.
        Bundle answer = call(queryHistory ? GET_PURCHASE_HISTORY : GET_PURCHASES, skuType, null);
        int code = responseCode(answer);
        return new PurchaseInfo.PurchasesResult(code, code == 0 ? PurchaseInfo.fromBundle(answer) : null);
    }

    /** Opens the Play Store's buy screen; its result comes back as a PURCHASES_UPDATED broadcast. */
    public void launchBillingFlow(Activity activity, String sku) {
        Bundle answer = call(GET_BUY_INTENT, "inapp", sku);
        PendingIntent buyIntent = answer == null ? null : answer.getParcelable("BUY_INTENT");
        int code = responseCode(answer);
        try {
            if (code == 0 && buyIntent != null) {
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            BillingUtils.logWarn("BillingClient", "Exception while launching billing flow: " + e);
        }
        listener.onPurchasesUpdated(code == 0 ? 6 : code, null);
    }

    static int responseCode(Bundle answer) {
        // A missing RESPONSE_CODE gives 6 and a null answer gives -1, whereas Play Billing's
        // BillingHelper reads a missing code as OK and a null bundle as an error.
        return answer == null ? -1 : answer.getInt("RESPONSE_CODE", 6);
    }

    /** One IInAppBillingService call; null when not connected or the call failed. */
    Bundle call(int transaction, String type, Object arg) {
        IBinder binder = service;
        if (binder == null) return null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(transaction == GET_PURCHASE_HISTORY ? 6 : 3);
            data.writeString(applicationContext.getPackageName());
            if (transaction == GET_BUY_INTENT) data.writeString((String) arg);
            data.writeString(type);
            if (transaction >= GET_BUY_INTENT) data.writeString(null); // developer payload / continuation token
            if (transaction == GET_SKU_DETAILS || transaction == GET_PURCHASE_HISTORY) {
                data.writeInt(1);
                (arg instanceof Bundle ? (Bundle) arg : new Bundle()).writeToParcel(data, 0);
            }
            binder.transact(transaction, data, reply, 0);
            reply.readException();
            if (transaction == IS_BILLING_SUPPORTED) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", reply.readInt());
                return answer;
            }
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } catch (Exception e) {
            BillingUtils.logWarn("BillingClient", "Billing service call " + transaction + " failed: " + e);
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final class BillingServiceConnection implements ServiceConnection {
        public final BillingConnectionListener setupListener;

        public BillingServiceConnection(BillingConnectionListener setupListener) {
            this.setupListener = setupListener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            // This blocking binder call runs on the main thread, where onServiceConnected is
            // delivered; Play Billing does this setup on its worker pool and posts the result
            // back.
            int code = responseCode(call(IS_BILLING_SUPPORTED, "inapp", null));
            clientState = code == 0 ? 2 : 0;
            setupListener.onSetupFinished(code);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            clientState = 0;
        }
    }
}
