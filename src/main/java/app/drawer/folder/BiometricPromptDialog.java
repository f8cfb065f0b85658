/*
 * authenticate first checks a cache of unlocks kept per title, then shows either the system prompt
 * or the fingerprint dialog. Both paths end in unlocked, which records the cache entry and its
 * expiry timer before calling the callback. Cancelling or failing never reaches the callback, so
 * only a success continues.
 */
package app.drawer.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.CountDownTimer;

import projekt.launcher.App;

/**
 * The system biometric prompt (API 28+), or below P a plain dialog while FingerprintManager listens;
 * success is passed on to a BiometricPromptCallback. A passed prompt is not asked again within the
 * lock timeout (App.flagCache, ended by a timer in App.timers), unless the lock asks every time.
 */
public class BiometricPromptDialog {
    private final Builder builder;

    BiometricPromptDialog(Builder builder) {
        this.builder = builder;
    }

    public void authenticate(BiometricPromptCallback callback) {
        Context context = builder.context;
        // Boolean.TRUE.equals treats a missing entry as locked; entries are keyed by title, so
        // each titled lock is cached on its own.
        if (!"always".equals(App.getPreferences().getString("fingerprint_lock_behavior", "timeout"))
                && Boolean.TRUE.equals(App.flagCache.get(builder.title))) {
            callback.onAuthenticated();
            return;
        }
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
                                unlocked(callback);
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
                        // The dialog is closed by hand here, since a successful scan does not
                        // close it.
                        dialog.dismiss();
                        unlocked(callback);
                    }
                }, null);
    }

    /** Keeps the unlock for the chosen lock timeout ("0" keeps none), then passes the success on. */
    private void unlocked(BiometricPromptCallback callback) {
        // Example: the default "60000" keeps the unlock for 60 seconds; "0" or less skips caching,
        // so the next authenticate prompts again.
        long timeout = Long.parseLong(App.getPreferences().getString("fingerprint_lock_timeout", "60000"));
        if (timeout > 0) {
            App.flagCache.put(builder.title, true);
            // Because the interval equals the total, only onFinish matters; App.timers keeps the
            // running timer reachable until it ends.
            App.timers.add(new CountDownTimer(timeout, timeout) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    App.flagCache.remove(builder.title);
                    App.timers.remove(this);
                }
            }.start());
        }
        // The cache entry is set before the callback, so an authenticate started inside onSuccess
        // is already let through.
        callback.onAuthenticated();
    }

    public static class Builder {
        public final Context context;
        public String title, subtitle, negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The dialog keeps the builder itself, so its fields are read when authenticate runs, not
         * when build is called.
         */
        public BiometricPromptDialog build() {
            return new BiometricPromptDialog(this);
        }
    }
}
