/*
 * Wraps one success action together with the settings screen that asked for it.
 */
package app.drawer.folder;

/** Runs the given action once the user has authenticated, if the settings screen is still shown. */
public class BiometricPromptCallback {
    private final InterfaceSettingsFragment fragment;
    private final Runnable onSuccess;

    public BiometricPromptCallback(InterfaceSettingsFragment fragment, Runnable onSuccess) {
        this.fragment = fragment;
        this.onSuccess = onSuccess;
    }

    public void onAuthenticated() {
        // A success that arrives after the screen is gone is dropped, so onSuccess never runs for
        // a detached fragment.
        if (fragment.isAdded()) onSuccess.run();
    }
}
