// Stand-in for the licence key app projekt.launcher.launcherkey: its service answers transaction 1 of
// ILauncherKeyInterface (after checking the interface token) with the check value of the licence it holds. It holds
// none here, so it always refuses: it answers 0, never the pro value.
package projekt.launcher.launcherkey;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

public final class LauncherKeyApp extends Binder {
    /** Its service, bound by the action INITIALIZE (the host installs it: Host.installService). */
    public static final ComponentName SERVICE =
            new ComponentName("projekt.launcher.launcherkey", "projekt.launcher.launcherkey.KeyService");
    public static final String ACTION = "projekt.launcher.launcherkey.INITIALIZE";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) return false;
        data.enforceInterface("projekt.launcher.launcherkey.ILauncherKeyInterface");
        reply.writeNoException();
        reply.writeInt(0); // no licence held: refused
        return true;
    }
}
