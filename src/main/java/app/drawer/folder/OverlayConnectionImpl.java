/*
 * Connects the overlay service to the running launcher. On connect, the binder is wrapped as a
 * RecentsInterface, stored on the launcher's quick-step host, and asked for status flags that go
 * to the overlay; on disconnect the stored interface is cleared. Both callbacks look the launcher
 * up again each time and do nothing when it is not a ProjektLauncher.
 */
package app.drawer.folder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.launcher3.Launcher;

import projekt.launcher.ProjektLauncher;

/**
 * The overlay service connection in use while the companion is up to date: the service's binder
 * becomes the launcher's recents interface.
 */
public class OverlayConnectionImpl implements ServiceConnection {
    public final OverlayServiceConnection owner;
    public final int bindFlags;

    public OverlayConnectionImpl(OverlayServiceConnection owner, int bindFlags) {
        this.owner = owner;
        this.bindFlags = bindFlags;
    }

    private ProjektLauncher launcher() {
        Launcher launcher = Launcher.getLauncher(owner.context);
        // instanceof is false for null, so a missing launcher also yields null.
        return launcher instanceof ProjektLauncher ? (ProjektLauncher) launcher : null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ProjektLauncher launcher = launcher();
        if (launcher == null || service == null) return;
        RecentsInterface recents = RecentsInterface.Stub.asInterface(service);
        // The interface is stored before the status call, so a failing remote call still leaves it
        // in place.
        launcher.getQuickStepHost().recentsInterface = recents;
        try {
            launcher.overlay.setPersistentFlags(recents.getStatus());
        } catch (RemoteException e) {
            // On failure the overlay keeps its previous flags.
            Log.e("LauncherClient", "Overlay status unavailable", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ProjektLauncher launcher = launcher();
        if (launcher != null) launcher.getQuickStepHost().recentsInterface = null;
        // The binding stays; the service is reconnected when it restarts.
    }
}
