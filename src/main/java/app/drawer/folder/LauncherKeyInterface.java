/*
 * Minimal binder client: Stub.asInterface wraps a service binder in a Proxy that only stores it,
 * with no local-interface lookup. Every call therefore goes across the binder, with the caller
 * making the transaction on the proxy's remote field.
 */
package app.drawer.folder;

import android.os.IBinder;

/**
 * Client of the licence key app's AIDL interface "projekt.launcher.launcherkey.ILauncherKeyInterface";
 * transaction 1 returns an int (LauncherKeyService sends it through the proxy's remote binder).
 */
public interface LauncherKeyInterface {
    String DESCRIPTOR = "projekt.launcher.launcherkey.ILauncherKeyInterface";

    abstract class Stub {
        /** Always a Proxy over the binder (LauncherKeyService casts to it); null for a null binder. */
        public static LauncherKeyInterface asInterface(IBinder binder) {
            return binder == null ? null : new Proxy(binder);
        }

        public static class Proxy implements LauncherKeyInterface {
            /**
             * The raw service binder that callers make their transactions on directly.
             */
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }
        }
    }
}
