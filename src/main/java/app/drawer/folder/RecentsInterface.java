/*
 * A hand-written binder client for the recents host. Stub.asInterface wraps a raw IBinder in a
 * Proxy, and the Proxy packs each call into a Parcel headed by the DESCRIPTOR token. Each call
 * goes out as a numbered transaction: notifyState is fire-and-forget, while getStatus blocks until
 * the reply comes back.
 */
package app.drawer.folder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of the recents (overview) host's AIDL interface "app.drawer.folder.RecentsInterface":
 * transaction 1, notifyState(int), tells it the launcher's state (601 = launcher shown, 0 = not);
 * transaction 2, getStatus(), asks for its overlay status flags.
 */
public interface RecentsInterface {
    /**
     * Written first in every request; a standard AIDL stub on the other side checks it against its
     * own descriptor, so both strings must match exactly.
     */
    String DESCRIPTOR = "app.drawer.folder.RecentsInterface";

    void notifyState(int state) throws RemoteException;

    int getStatus() throws RemoteException;

    abstract class Stub {
        /** A Proxy over the binder; null for a null binder. */
        public static RecentsInterface asInterface(IBinder binder) {
            // There is no queryLocalInterface check, so even an in-process binder is called
            // through transact.
            return binder == null ? null : new Proxy(binder);
        }

        public static class Proxy implements RecentsInterface {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void notifyState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // passed and nothing comes back from the remote; the code sent is
                    // FIRST_CALL_TRANSACTION, that is 1.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking round trip with code 2, so the calling thread
                    // waits for the remote to answer.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    // The status is the first value the reply holds.
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact
                    // throws RemoteException.
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
