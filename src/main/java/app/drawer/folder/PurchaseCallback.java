/*
 * Handles the server's answer to a purchase validation request and always ends by passing a status
 * to PurchaseManager.showBillingError. A successful reply whose code matches the verified status
 * stores a token derived from the order id, together with flags, in App's preferences. A
 * mismatched code, an unsuccessful HTTP reply or a failure while online each set a flag instead,
 * and a failure while offline only reports a status.
 */
package app.drawer.folder;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.launcher3.Utilities;

import java.nio.charset.Charset;

import projekt.launcher.App;

public final class PurchaseCallback implements ApiCallback<PurchaseManager.ValidationResponse> {
    public final PurchaseManager purchaseManager;
    public final PurchaseInfo purchase;

    public PurchaseCallback(PurchaseManager purchaseApi, PurchaseInfo purchase) {
        this.purchaseManager = purchaseApi;
        this.purchase = purchase;
    }

    @Override
    public void onResponse(ApiCall<PurchaseManager.ValidationResponse> call, ApiResponse<PurchaseManager.ValidationResponse> response) {
        byte[] bytes = null;
        // Each null check calls the helper with the parameter name and then throws, so the method
        // never goes on with a null argument.
        if (call == null) {
            NullChecks.throwParameterIsNull("call");
            throw null;
        }
        if (response == null) {
            NullChecks.throwParameterIsNull("response");
            throw null;
        }
        PurchaseManager manager;
        int status;
        SharedPreferences.Editor editor;
        String key;
        if (response.rawResponse.isSuccessful()) {
            PurchaseManager.ValidationResponse body = response.body;
            // The expected code is the status at index 8, compared against the code in the reply
            // body.
            int verifiedCode = PaymentConstants.PAYMENT_STATUS[8];
            if (body == null) {
                NullChecks.throwNpe();
                throw null;
            }
            if (verifiedCode == body.getCode()) {
                SharedPreferences.Editor tokenEditor = App.getSuperPreferences().edit();
                CipherUtil.CipherParams cipherParams = CipherUtil.withMode(CipherUtil.CipherMode.TOKEN);
                String orderId = this.purchase.getOrderId();
                NullChecks.checkExpressionValue(orderId, "purchase.orderId");
                // The order id is encoded in the cipher's charset and hashed together with 16
                // fresh random bytes; the finally block wipes the encoded copy even if hashing
                // throws.
                char[] charArray = orderId.toCharArray();
                NullChecks.checkExpressionValue(charArray, "(this as java.lang.String).toCharArray()");
                byte[] token;
                try {
                    bytes = CipherUtil.toBytes(charArray, cipherParams.charset);
                    token = cipherParams.hash(6, SecureBytes.random(16, cipherParams.random).array, bytes);
                } finally {
                    // Wipe the encoded order id from memory
                    SecureBytes.wrap(bytes).toMutable().wipe();
                }
                Charset charset = cipherParams.charset;
                // The hash is turned back into a String with the same charset and stored as
                // token_passed; the locked preferences keep the raw order id and the grateful
                // flag.
                tokenEditor.putString("token_passed", new String(token, charset)).apply();
                App.getLockedPreferences().edit().putBoolean("pref_should_be_grateful", true)
                        .putString("pref_order_code", this.purchase.getOrderId()).apply();
                manager = this.purchaseManager;
                status = PaymentConstants.PAYMENT_STATUS[4];
            } else {
                // A well-formed reply with any other code sets the verification-failed flag, which
                // is separate from the error flag set when the request itself fails.
                editor = App.getLockedPreferences().edit();
                key = "pref_show_verification_failed";
                editor.putBoolean(key, true).apply();
                manager = this.purchaseManager;
                status = PaymentConstants.PAYMENT_STATUS[3];
            }
        } else {
            Log.e("b", StringBuilders.create("fatal error when verifying purchase (")
                    .append(response.rawResponse.code).append(")").toString());
            editor = App.getLockedPreferences().edit();
            key = "pref_show_verification_error";
            editor.putBoolean(key, true).apply();
            manager = this.purchaseManager;
            status = PaymentConstants.PAYMENT_STATUS[3];
        }
        manager.showBillingError(status);
    }

    @Override
    public void onFailure(ApiCall<PurchaseManager.ValidationResponse> call, Throwable t) {
        if (call == null) {
            NullChecks.throwParameterIsNull("call");
            throw null;
        }
        if (t == null) {
            NullChecks.throwParameterIsNull("t");
            throw null;
        }
        // An offline failure reports the same status index 4 as a verified purchase and sets no
        // flag; only a failure while online is logged and flagged.
        if (!Utilities.isOnline(this.purchaseManager.context)) {
            this.purchaseManager.showBillingError(PaymentConstants.PAYMENT_STATUS[4]);
            return;
        }
        Log.e("b", "fatal error when verifying purchase", t);
        App.getLockedPreferences().edit().putBoolean("pref_show_verification_error", true).apply();
        this.purchaseManager.showBillingError(PaymentConstants.PAYMENT_STATUS[3]);
    }
}
