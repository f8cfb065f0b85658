/*
 * Forwards package broadcasts to LauncherModel.onPackageChanged, passing the package name and the
 * user derived from the broadcast's uid.
 */
package app.drawer.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;

import projekt.launcher.App;

/** Passes package added/changed/removed/replaced broadcasts on to the launcher model. */
public final class PackageChangeReceiver extends BroadcastReceiver {
    public final App app;

    public PackageChangeReceiver(App app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) return;
        // For a data URI of "package:" followed by a name, the scheme-specific part is that name.
        String packageName = intent.getData().getSchemeSpecificPart();
        // Without EXTRA_UID the app's own uid is used, so the change is applied to the user this
        // process runs as.
        UserHandle user = UserHandle.getUserHandleForUid(intent.getIntExtra(Intent.EXTRA_UID, Process.myUid()));
        LauncherAppState.getInstance(app).mModel.onPackageChanged(packageName, user);
    }
}
