package app.drawer.folder;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

/** The system biometric prompt (API 28+); success is passed on to a BiometricPromptCallback. */
public class BiometricPromptDialog {
    private final Builder builder;

    BiometricPromptDialog(Builder builder) {
        this.builder = builder;
    }

    public void authenticate(BiometricPromptCallback callback) {
        // PENDING: a FingerprintManager prompt for API 23-27; below P nothing is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        Context context = builder.context;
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
