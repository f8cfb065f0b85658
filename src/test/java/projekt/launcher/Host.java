/*
 * Registers installed apps and services with Robolectric's package manager, LauncherApps and
 * application shadows, so the launcher discovers them as it would on a device. It also provides a
 * wait on main-looper work. installApp and installService return the component or binder they
 * registered, so tests can refer to it later. await mixes real sleeps with looper idles, so both
 * background threads and main-thread callbacks make progress.
 */
package projekt.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/** The host's part in the start and the tests: installs programs the way a phone would have them. */
public final class Host {

    /** Installs an app with one launcher activity {@code pkg.Main} labelled {@code label}. */
    public static ComponentName installApp(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.name = label;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        // sourceDir points at the running test app's code so it names an existing file, and
        // dataDir sits beside the test app's data directory in a folder named after the package.
        app.sourceDir = context.getPackageCodePath();
        app.dataDir = new java.io.File(context.getDataDir().getParentFile(), pkg).getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        info.versionName = "1.0";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cn.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        activity.enabled = true;
        // The package, the activity and a MAIN/LAUNCHER filter are all registered, so
        // launcher-intent queries to the package manager find the activity.
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        // The LauncherActivityInfo is built reflectively from a LauncherActivityInfoInternal for
        // the current user and added to the LauncherApps shadow, so its activity list for that
        // user includes it.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
        // The returned component is what tests flatten when hiding the app.
        return cn;
    }

    /** The host installs another program's service: its package, the action it answers, and its binder. */
    public static <T extends IBinder> T installService(ComponentName cn, String action, T binder) {
        Application host = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = cn.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cn.getPackageName();
        ServiceInfo service = new ServiceInfo();
        service.packageName = cn.getPackageName();
        service.name = cn.getClassName();
        service.exported = true;
        service.applicationInfo = info.applicationInfo;
        // The package and the exported service with its action filter are registered so intent
        // resolution finds the service.
        shadowOf(host.getPackageManager()).installPackage(info);
        shadowOf(host.getPackageManager()).addOrUpdateService(service);
        shadowOf(host.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(action));
        // Binds are answered both by component and by an intent carrying the action and package,
        // so explicit binds and package-narrowed action binds both receive binder.
        shadowOf(host).setComponentNameAndServiceForBindService(cn, binder);
        shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(cn.getPackageName()), cn, binder);
        return binder;
    }

    /** Lets the main thread run until {@code done} holds, for at most five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms real sleep, five seconds in all, each followed by a
        // main-looper idle. The sleep lets other threads progress, and the idle runs whatever they
        // posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last round fails the calling test.
        assertTrue(done.getAsBoolean());
    }
}
