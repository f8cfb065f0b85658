package app.drawer.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * The system biometric prompt (API 28+), or below P a plain dialog while FingerprintManager listens;
 * success is passed on to a BiometricPromptCallback.
 */
public class BiometricPromptDialog {
    private final Builder builder;

    BiometricPromptDialog(Builder builder) {
        this.builder = builder;
    }

    public void authenticate(BiometricPromptCallback callback) {
        Context context = builder.context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            authenticateFingerprint(context, callback);
            return;
        }
        new BiometricPrompt.Builder(context)
                .setTitle(builder.title)
                .setSubtitle(builder.subtitle)
                .setNegativeButton(builder.negativeButtonText, context.getMainExecutor(), (dialog, which) -> { })
                .build()
                .authenticate(new CancellationSignal(), context.getMainExecutor(),
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                callback.onAuthenticated();
                            }
                        });
    }

    @SuppressWarnings("deprecation")
    private void authenticateFingerprint(Context context, BiometricPromptCallback callback) {
        CancellationSignal cancel = new CancellationSignal();
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(builder.title).setMessage(builder.subtitle)
                .setNegativeButton(builder.negativeButtonText, (d, which) -> cancel.cancel())
                .setOnCancelListener(d -> cancel.cancel()).show();
        context.getSystemService(FingerprintManager.class).authenticate(null, cancel, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        dialog.dismiss();
                        callback.onAuthenticated();
                    }
                }, null);
    }

    public static class Builder {
        public final Context context;
        public String title, subtitle, negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        public BiometricPromptDialog build() {
            return new BiometricPromptDialog(this);
        }
    }
}
