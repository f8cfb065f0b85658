package app.drawer.folder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

/**
 * The intent of the overlay (-1 screen) service: the companion's (the Sesame app, as Utilities checks), or the Google app's when the
 * companion is outdated. The data names this launcher and its uid, as launcher clients send.
 */
public class OverlayIntents {
    public static Intent getServiceIntent(Context context, boolean companionOutdated) {
        Uri uri = Uri.parse("app://" + context.getPackageName() + ":" + Process.myUid()).buildUpon()
                .appendQueryParameter("v", "7").appendQueryParameter("cv", "9").build();
        return new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setPackage(companionOutdated ? "com.google.android.googlequicksearchbox" : "ninja.sesame.app.edge")
                .setData(uri);
    }
}
