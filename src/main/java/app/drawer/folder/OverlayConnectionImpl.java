package app.drawer.folder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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

    private QuickStepHost host() {
        Launcher launcher = Launcher.getLauncher(owner.context);
        return launcher instanceof ProjektLauncher ? ((ProjektLauncher) launcher).getQuickStepHost() : null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        QuickStepHost host = host();
        if (host != null) host.recentsInterface = RecentsInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        QuickStepHost host = host();
        if (host != null) host.recentsInterface = null;
        // The binding stays; the service is reconnected when it restarts.
    }
}
