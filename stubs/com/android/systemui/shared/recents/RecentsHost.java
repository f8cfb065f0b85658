// Stand-in for the other program behind the launcher's overlay/recents binder (the companion's
// "com.android.launcher3.WINDOW_OVERLAY" service): it records each state the launcher tells it
// through app.drawer.folder.RecentsInterface (transaction 1, notifyState(int)) and answers its
// overlay status flags (transaction 2, getStatus()).
package com.android.systemui.shared.recents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import app.drawer.folder.OverlayIntents;
import app.drawer.folder.RecentsInterface;

public class RecentsHost extends Binder {
    public final List<Integer> states = new ArrayList<>();
    public final int status;

    public RecentsHost(int status) {
        this.status = status;
    }

    public static final ComponentName COMPONENT =
            new ComponentName("ninja.sesame.app.edge", "ninja.sesame.app.edge.OverlayService");

    /** The intent this service answers: the launcher's overlay intent for the companion. */
    public static Intent intent(Context context) {
        return OverlayIntents.getServiceIntent(context, false);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(RecentsInterface.DESCRIPTOR);
        if (code == FIRST_CALL_TRANSACTION) states.add(data.readInt());
        else if (code == FIRST_CALL_TRANSACTION + 1) reply.writeInt(status);
        else return false;
        return true;
    }
}
