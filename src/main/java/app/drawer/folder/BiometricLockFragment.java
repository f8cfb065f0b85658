/*
 * Builds this screen only from the biometric_lock_preferences XML; its rows and their keys are all
 * defined there.
 */
package app.drawer.folder;

import android.os.Bundle;

import projekt.launcher.R;

/** The settings reached only after a biometric prompt. */
public class BiometricLockFragment extends PrefsHost {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.biometric_lock_preferences);
    }
}
