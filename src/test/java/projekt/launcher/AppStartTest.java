/*
 * Robolectric tests of application start-up. The first test checks the defaults: the App singleton
 * and its component, the package and connectivity receivers, dark night mode, no Sesame connection
 * and no crash handler, then starts the home activity. The second test chooses the light theme and
 * grants storage before running onCreate again. It then expects night mode off and a crash handler
 * that writes crash_log.txt and passes the exception on.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.drawer.folder.ConnectivityReceiver;
import app.drawer.folder.CrashHandler;
import app.drawer.folder.PackageChangeReceiver;
import app.drawer.folder.SesameIntegration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric builds the manifest's application class for each test, so the cast holds.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void appCreatesAndHomeStarts() {
        assertSame(app, App.get());
        assertNotNull(app.appComponent);
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only these two receivers with these actions are counted, so other registrations do
            // not change the size check; && binds tighter than ||, pairing each receiver type with
            // its own action.
            if (w.broadcastReceiver instanceof PackageChangeReceiver && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_REPLACED)
                    || w.broadcastReceiver instanceof ConnectivityReceiver && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                receivers.add(w.broadcastReceiver.getClass().getSimpleName());
            }
        }
        assertEquals(2, receivers.size());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(SesameIntegration.isConnected());
        // Without storage permission no CrashHandler is installed.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        assertNotNull(launcher.getWorkspace());
    }

    @Test
    public void lightThemeAndCrashLogWhenStorageIsGranted() throws Exception {
        // The default handler is global to the JVM, so it is saved and restored in finally to keep
        // other tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler set before onCreate is the one the CrashHandler passes exceptions on
        // to, which handedOn checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            App.getPreferences().edit().putString("pref_launcher_theme", "light_theme").commit();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // onCreate runs a second time so that it reads the new preference and permission.
            app.onCreate();
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
            RuntimeException crash = new RuntimeException("boom");
            // The exception goes straight to the handler instead of being thrown, so the test
            // thread survives.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "crash_log.txt").toPath()));
            assertTrue(log.contains("java.lang.RuntimeException: boom"));
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
