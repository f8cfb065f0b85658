/*
 * An invisible relay that launches an app shortcut for another user profile. It reads a package
 * name, shortcut id and user serial number from a RELAY intent whose relay_type is shortcutInfo,
 * and asks LauncherApps to start that shortcut. Every early return and every exception still
 * reaches the finally block, so the activity always closes without showing a window.
 */
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.android.launcher3.util.UiThreadHelper;

/**
 * Trampoline activity that starts the shortcut described by the relay intent's extras.
 */
public class InternalRelayActivity extends Activity {

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //NOTE: this activity always finish()es, whatever happens below.

        try {

            Intent intent = getIntent();
            if (intent == null) return;

            final String action = intent.getAction();
            final String relayType = intent.getStringExtra("relay_type");
            if (!TextUtils.equals(action, "ninja.sesame.lib.bridge.v1.action.RELAY")) return;
            if (!TextUtils.equals(relayType, "shortcutInfo")) return;
            // LauncherApps.startShortcut only exists from API 25, so older devices just finish.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

            final String packageName = intent.getStringExtra("package");
            final String shortcutId = intent.getStringExtra("shortcut_id");
            // -1 is the marker for a missing extra, so an intent without user_serial is rejected
            // below.
            final long serialNumber = intent.getLongExtra("user_serial", -1);

            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(shortcutId) || (serialNumber == -1)) return;

            final UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            // Turns the serial number back into the UserHandle that startShortcut needs to pick
            // the right profile.
            final UserHandle userHandle = userManager.getUserForSerialNumber(serialNumber);
            // The caller's source bounds are passed through, so the launch can start from the
            // rectangle that was tapped.
            final Rect sourceBounds = intent.getSourceBounds();

            LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
            launcherApps.startShortcut(packageName, shortcutId, sourceBounds, null, userHandle);

        } catch (Throwable t) {

            // Any failure from the system services or the launch goes to the shared handler
            // instead of crashing the relay.
            UiThreadHelper.handleThrowable(t);

        } finally {

            finish();
        }
    }


}
