// Stand-in for the Play Store's in-app billing service (com.android.vending, IInAppBillingService API 3-6). It offers no
// product for sale and holds only the purchases a test's own grant(...) adds, so every other caller is answered unpaid.
// Each purchase it holds is signed (SHA1withRSA) with its key, whose public half the validation server checks.
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;

public final class PlayStoreBilling extends Binder {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * One pair per process signs every app's purchases; Play signs with a key of each app.
     */
    static final KeyPair KEYS = keys();
    final Context context;
    /** Purchases held, as [purchase JSON, signature, buyer package]. */
    final ArrayList<String[]> purchases = new ArrayList<>();

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    public static PublicKey publicKey() {
        return KEYS.getPublic();
    }

    /** Its billing service, bound by the action BIND (the host installs it: Host.installService). */
    public static final ComponentName SERVICE =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /** A test's own purchase of sku by pkg: held, signed, announced as Play does after a buy; returns [JSON, signature]. */
    public String[] grant(String pkg, String sku) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + (1000 + purchases.size())).put("packageName", pkg)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", Base64.encodeToString(sku.getBytes(), Base64.NO_WRAP)).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        purchases.add(new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), pkg});
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(pkg);
        context.sendBroadcast(updated.putExtras(owned(pkg)));
        return purchases.get(purchases.size() - 1);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        int api = data.readInt();
        String pkg = data.readString();
        String sku = code == 3 ? data.readString() : null;
        String type = data.readString();
        boolean typeKnown = "inapp".equals(type) || "subs".equals(type);
        Bundle answer = new Bundle();
        if (code == 1) { // isBillingSupported
            reply.writeNoException();
            reply.writeInt(api < 3 || api > 6 ? 3 : typeKnown ? 0 : 5);
            return true;
        } else if (!typeKnown) {
            answer.putInt("RESPONSE_CODE", 5); // developer error: no such product type
        } else if (code == 2) { // getSkuDetails: nothing is for sale
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        } else if (code == 3) { // getBuyIntent: the sku is not for sale
            answer.putInt("RESPONSE_CODE", 4);
        } else if (code == 4 || code == 9) { // getPurchases, getPurchaseHistory
            answer = "inapp".equals(type) ? owned(pkg) : new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
        } else {
            return false;
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    /**
     * Unlike Play, there is no INAPP_PURCHASE_ITEM_LIST or INAPP_CONTINUATION_TOKEN, so all of
     * pkg's purchases come in one page.
     */
    Bundle owned(String pkg) {
        ArrayList<String> list = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            if (purchase[2].equals(pkg)) {
                list.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
