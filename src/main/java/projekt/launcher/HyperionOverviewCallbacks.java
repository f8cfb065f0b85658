/*
 * Overview callbacks that, when all windows are to be closed, report the launcher's state to the
 * QuickStep host's recents interface. They send 601 if the launcher is started and not
 * force-invisible, otherwise 0. Missing launcher, host or interface ends the call silently, and
 * RemoteException from the remote interface is swallowed.
 */
package projekt.launcher;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.android.launcher3.LauncherAppState;
import com.android.quickstep.OverviewCallbacks;

import app.drawer.folder.QuickStepHost;
import app.drawer.folder.RecentsInterface;

public class HyperionOverviewCallbacks extends OverviewCallbacks {

    /**
     * Kept from shrinking. The Context argument is ignored.
     */
    @Keep
    public HyperionOverviewCallbacks(Context context) {
    }

    @Override
    public void closeAllWindows() {
        // The model's callback is assumed to be a ProjektLauncher. It is null when no launcher is
        // bound.
        ProjektLauncher launcher = (ProjektLauncher) LauncherAppState.INSTANCE.mModel.getCallback();
        if (launcher == null) return;
        QuickStepHost host = launcher.getQuickStepHost();
        if (host == null) return;
        try {
            if (launcher.isStarted() && !launcher.isForceInvisible()) {
                RecentsInterface recents = host.recentsInterface;
                if (recents != null) {
                    recents.notifyState(601);
                }
            } else {
                RecentsInterface recents = host.recentsInterface;
                if (recents != null) {
                    recents.notifyState(0);
                }
            }
        } catch (RemoteException ignored) {
        }
    }
}
