// Stand-in for the Sesame library's binder interface to the companion app's bridge service (ISesameConnect).
package app.drawer.folder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import ninja.sesame.lib.bridge.v1.SesameShortcut;

/**
 * Binder client of the Sesame companion app's bridge service. Arguments travel as Parcel values
 * in call order; transaction 5 (component names) is made by SesameIntegration itself.
 */
public interface SesameConnect extends IInterface {
    String DESCRIPTOR = "ninja.sesame.lib.bridge.v1.ISesameConnect";

    List<SesameShortcut> getShortcuts(String term, int max, String[] fields) throws RemoteException;

    List<SesameShortcut> queryShortcuts(String term, int max, String[] fields) throws RemoteException;

    List<SesameShortcut> quickSearch(String term) throws RemoteException;

    List<String> suggest(String term, int max) throws RemoteException;

    void setIconPack(String iconPackPkg) throws RemoteException;

    String getVersion() throws RemoteException;

    void notifyChanged() throws RemoteException;

    void notifyPackageChanged(String pkg) throws RemoteException;

    void setAppShortcuts(String pkg, Bundle shortcuts) throws RemoteException;

    /**
     * There is no constructor calling attachInterface and no onTransact, so a subclass answers
     * none of these transaction codes; a generated AIDL Stub does both.
     */
    abstract class Stub extends Binder implements SesameConnect {
        public static SesameConnect asInterface(IBinder binder) {
            // Always a Proxy: callers cast to it, and an in-process binder takes transact as well.
            return binder == null ? null : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements SesameConnect {
            public final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            interface Reader<T> {
                T read(Parcel reply);
            }

            private <T> T call(int code, Reader<T> reader, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // writeValue puts a type tag before each value, so this parcel differs
                        // from an AIDL proxy's. An AIDL proxy writes each String, int or String[]
                        // untagged, and a Bundle after a 1/0 presence flag.
                        data.writeValue(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reader == null ? null : reader.read(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<SesameShortcut> getShortcuts(String term, int max, String[] fields) throws RemoteException {
                return call(1, r -> r.createTypedArrayList(SesameShortcut.CREATOR), term, max, fields);
            }

            @Override
            public List<SesameShortcut> queryShortcuts(String term, int max, String[] fields) throws RemoteException {
                return call(2, r -> r.createTypedArrayList(SesameShortcut.CREATOR), term, max, fields);
            }

            @Override
            public List<SesameShortcut> quickSearch(String term) throws RemoteException {
                return call(3, r -> r.createTypedArrayList(SesameShortcut.CREATOR), term);
            }

            @Override
            public List<String> suggest(String term, int max) throws RemoteException {
                return call(4, Parcel::createStringArrayList, term, max);
            }

            @Override
            public void setIconPack(String iconPackPkg) throws RemoteException {
                call(6, null, iconPackPkg);
            }

            @Override
            public String getVersion() throws RemoteException {
                return call(7, Parcel::readString);
            }

            @Override
            public void notifyChanged() throws RemoteException {
                call(8, null);
            }

            @Override
            public void notifyPackageChanged(String pkg) throws RemoteException {
                call(9, null, pkg);
            }

            @Override
            public void setAppShortcuts(String pkg, Bundle shortcuts) throws RemoteException {
                call(10, null, pkg, shortcuts);
            }
        }
    }
}
