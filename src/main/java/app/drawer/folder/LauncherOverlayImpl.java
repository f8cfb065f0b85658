/*
 * Keeps the overlay's persistent flag bits in the device preferences: it loads them in the
 * constructor and writes them back only when they change.
 */
package app.drawer.folder;

import android.content.SharedPreferences;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;

public class LauncherOverlayImpl implements Launcher.LauncherOverlay, OverlayStateListener {
    public final Launcher launcher;
    public QuickStepHost overlayClient;
    public Launcher.LauncherOverlayCallbacks overlayCallbacks;

    public int persistentFlags;

    /**
     * Set when setPersistentFlags stores a new value; nothing here clears it.
     */
    public boolean flagsChanged = false;
    public boolean scrollPending = false;

    public LauncherOverlayImpl(Launcher launcher) {
        this.launcher = launcher;
        persistentFlags = Utilities.getDevicePrefs(launcher).getInt("pref_persistent_flags", 0);
    }

    /**
     * Example: flags 0x1F keep only 0x18, and if that equals the stored value nothing is written.
     */
    public void setPersistentFlags(int flags) {
        // Only the bits in 0x18 are persisted
        int newFlags = flags & 0x18;
        if (newFlags != persistentFlags) {
            flagsChanged = true;
            persistentFlags = newFlags;
            SharedPreferences.Editor editor = Utilities.getDevicePrefs(launcher).edit();
            editor.putInt("pref_persistent_flags", newFlags).apply();
        }
    }
}
