/*
 * Binds the overlay service and picks, at construction, who receives the connection callbacks.
 * OverlayConnectionImpl receives them when the companion is present and current; otherwise this
 * object's empty callbacks do, and getServiceIntent is then passed true. bind and unbind share the
 * bound flag, so repeated calls do nothing until the state changes.
 */
package app.drawer.folder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher3.Utilities;

public class OverlayServiceConnection implements ServiceConnection {
    public final Context context;
    public final int bindFlags;

    public boolean enabled;
    public boolean bound;

    public ServiceConnection connection;

    public OverlayServiceConnection(Context context, int bindFlags) {
        this.context = context;
        this.bindFlags = bindFlags;

        // Don't use the overlay if the companion is missing or outdated.
        enabled = Utilities.isCompanionAvailable(context);
        enabled = enabled & !Utilities.isCompanionOutdated(context);

        // Create connection handler.
        connection = enabled
            ? new OverlayConnectionImpl(this, bindFlags)
            : this;
    }

    public final boolean bind() {
        if (!bound) {
            try {
                Intent intent = OverlayIntents.getServiceIntent(context, !enabled);
                // bound keeps the bindService result; a thrown error is logged and leaves bound
                // false, so a later bind tries again.
                bound = context.bindService(intent, connection, bindFlags);
            } catch (Throwable t) {
                Log.e("LauncherClient", "Unable to connect to overlay service", t);
            }
        }
        return bound;
    }

    public final void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) { }

    @Override
    public void onServiceDisconnected(ComponentName name) { }
}
