/*
 * Installs the companion package into Robolectric's package manager with one service and makes
 * binding to that service return an in-process SesameCompanion object. It records whether the
 * companion allows this app's integration and registers the companion's content provider under its
 * authority. It then announces the package to LauncherApps, so listeners react as they would to a
 * real install. The main looper is drained before returning, so anything triggered by that
 * announcement, such as a connect, has already run. Tests call it either before App.onCreate or
 * later to simulate an install while the program runs.
 */
package projekt.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ninja.sesame.app.edge.SesameCompanion;

/** The host's part for the Sesame companion stand-in: installs it the way a phone has it. */
public final class SesameHost {

    /** Installs the companion (allowing the launcher's integration or not) and tells the launchers. */
    public static SesameCompanion install(boolean allowsLauncher) {
        // The application info, package info and service info all carry the companion's package
        // name, so the service resolves to the installed package.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = SesameCompanion.PACKAGE;
        PackageInfo info = new PackageInfo();
        info.packageName = SesameCompanion.PACKAGE;
        info.applicationInfo = appInfo;
        ServiceInfo service = new ServiceInfo();
        service.packageName = SesameCompanion.PACKAGE;
        service.name = SesameCompanion.SERVICE.getClassName();
        service.applicationInfo = appInfo;
        info.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(info);
        // As on a phone, unbinding does not call onServiceDisconnected (Robolectric's default does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The companion object is what bindService hands back for an intent naming SERVICE. Tests
        // can then read its fields (shortcuts, changes, iconPack) to see what the launcher sent.
        SesameCompanion companion = new SesameCompanion(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SesameCompanion.SERVICE), SesameCompanion.SERVICE, companion);
        // The integrations map is keyed by the host's package name; false makes the companion
        // refuse the launcher's integration while still accepting the binding.
        SesameCompanion.integrations.put(app.getPackageName(), allowsLauncher);
        // The provider is created under AUTHORITY so the launcher's queries for the integration
        // state reach it.
        Robolectric.buildContentProvider(SesameCompanion.IntegrationProvider.class).create(SesameCompanion.AUTHORITY);
        // This fires the LauncherApps package-added callbacks; SesameTest relies on them to
        // connect when the companion is installed after startup.
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded(SesameCompanion.PACKAGE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return companion;
    }
}
