/*
 * Covers the licence path: the startup purchase check, the fallback to the key app's service, a
 * failed purchase flow, waiting while offline, and receipt validation against a local server.
 * Tests install services through Host, start the home or the key service, and read the outcome
 * from App.check, App.offline, the locked preferences and Utilities.isProApp. Several steps finish
 * on other threads, so Host.await polls for a condition instead of idling one looper.
 */
package projekt.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import api.validation.ReceiptValidationServer;
import app.drawer.folder.PurchaseInfo;
import app.drawer.folder.PurchaseManager;
import com.android.launcher3.Utilities;
import com.android.vending.billing.PlayStoreBilling;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.launcherkey.LauncherKeyApp;
import projekt.launcher.providers.LauncherKeyService;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void freeUserStaysFreeWithKeyAppAndBilling() throws Exception {
        // Both the key app and Play Store billing are installed as bindable services.
        Host.installService(LauncherKeyApp.SERVICE, LauncherKeyApp.ACTION, new LauncherKeyApp());
        Host.installService(PlayStoreBilling.SERVICE, PlayStoreBilling.ACTION, new PlayStoreBilling(app));
        Robolectric.buildActivity(ProjektLauncher.class).setup();
        // the startup purchase check finds nothing paid at the Play Store, so the key app is asked
        Host.await(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> new ComponentName(app, LauncherKeyService.class).equals(i.getComponent())));

        // check is set to -1 first, so the 0 read afterwards can only come from the key app's
        // reply.
        app.check = -1;
        LauncherKeyService service = Robolectric.buildService(LauncherKeyService.class).create().get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service creates its notification channel with minimum importance.
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel("LauncherKeyService").getImportance());
        shadowOf(getMainLooper()).idle(); // the key app answers: refused
        // After the refusal the service had run in the foreground with notification id 1, then
        // left the foreground and stopped itself.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, app.check);
        assertEquals(0, Utilities.isProApp());

        // With no pro licence, the hidden dashboards setting is disabled and its summary names the
        // Pro requirement.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference dashboards = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container)).findPreference("pref_hidden_dashboards");
        assertFalse(dashboards.isEnabled());
        assertEquals("Requires Projekt Launcher Pro", dashboards.getSummary().toString());
    }

    @Test
    public void refusedBindStopsKeyService() {
        // Binding to the key app's action fails. The service records DISCONNECTED and has already
        // stopped itself once create() returns.
        shadowOf(app).declareActionUnbindable(LauncherKeyApp.ACTION);
        LauncherKeyService service = Robolectric.buildService(LauncherKeyService.class).create().get();
        assertEquals(LauncherKeyService.ConnectionState.DISCONNECTED, service.connectionState);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void purchaseWithoutPlayStoreShowsError() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        // No billing service is installed here, so the flow fails at once with a toast giving
        // error 3.
        App.getComponent().launchPurchaseFlow(home);
        assertEquals("Purchase failed (error 3)", ShadowToast.getTextOfLatestToast());
    }

    /** No purchases while offline: not paid, and the licence check waits for the network. */
    @Test
    public void noPurchasesOfflineWaitsForNetwork() {
        // The current network is saved and the looper idled first, so startup work ends before the
        // network is removed.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        App.offline = false;
        // A null list means no purchases. With no active network, this marks App.offline.
        App.getComponent().processPurchases(null);
        assertTrue(App.offline);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once a network is back, the connectivity broadcast clears offline, and the user is still
        // not pro.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(App.offline);
        assertEquals(0, Utilities.isProApp());
    }

    @Test
    public void receiptValidation() throws Exception {
        PlayStoreBilling store = new PlayStoreBilling(app);
        // grant returns two strings, which become the two fields of PurchaseInfo.
        String[] bought = store.grant(app.getPackageName(), "tvqsfnf");
        PurchaseInfo genuine = new PurchaseInfo(bought[0], bought[1]);
        // Changing the order id's GPA. prefix to GPB. gives a purchase that ends in
        // pref_show_verification_failed.
        PurchaseInfo forged = new PurchaseInfo(bought[0].replace("GPA.", "GPB."), bought[1]);
        PurchaseManager manager = App.getComponent();
        SharedPreferences locked = App.getLockedPreferences();
        // Starts the local validation server. Once it is stopped, requests end in errors.
        HttpServer server = ReceiptValidationServer.install(app);

        manager.processPurchases(Collections.singletonList(forged));
        Host.await(() -> locked.getBoolean("pref_show_verification_failed", false));
        // A null second field sets pref_show_verification_error instead of the failed flag.
        manager.processPurchases(Collections.singletonList(new PurchaseInfo(bought[0], null)));
        Host.await(() -> locked.getBoolean("pref_show_verification_error", false));

        server.stop(0);
        locked.edit().clear().commit();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With the server stopped and no network, the check only marks offline and records no
        // error.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.offline = false;
        manager.processPurchases(Collections.singletonList(forged));
        Host.await(() -> App.offline);
        assertFalse(locked.getBoolean("pref_show_verification_error", false));
        shadowOf(cm).setActiveNetworkInfo(network);
        App.offline = false;
        // With the network back but the server still down, the request fails, the error flag is
        // set and the app stays non-pro.
        manager.processPurchases(Collections.singletonList(forged));
        Host.await(() -> locked.getBoolean("pref_show_verification_error", false));
        assertEquals(0, Utilities.isProApp());

        // A fresh server accepts the genuine purchase. isProApp then returns its pro value, and
        // the order id is stored as pref_order_code.
        ReceiptValidationServer.install(app);
        manager.processPurchases(Collections.singletonList(genuine));
        Host.await(() -> Utilities.isProApp() == 57895187);
        assertEquals(genuine.getOrderId(), locked.getString("pref_order_code", null));
    }
}
