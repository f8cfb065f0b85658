/*
 * Tests for SesameIntegration. They cover connecting at startup and on a later install, reporting
 * to SesameInitOnComplete listeners, reconnecting after a lost service, and forwarding shortcut,
 * search and icon-pack calls to the companion. They also cover the companion refusing the
 * integration. Listeners append "connect" or "disconnect" to heard, so the order of events can be
 * asserted. Connection state and App.initCallbacks are static, so the @After disconnect keeps one
 * test's binding from carrying into the next. Work sent to singleExecutor is awaited by submitting
 * an empty task and calling get(), which assumes tasks finish in submission order.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.preference.SwitchPreference;

import app.drawer.folder.DrawerSettingsFragment;
import app.drawer.folder.IntegrationState;
import app.drawer.folder.SesameIntegration;
import ninja.sesame.app.edge.SesameCompanion;
import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import projekt.launcher.views.qsb.AllAppsQsbLayout;

@RunWith(RobolectricTestRunner.class)
public class SesameTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Listener events in arrival order; each test starts with a fresh list because JUnit creates a
     * new instance per test.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void disconnect() {
        // Runs after every test so the static connection does not stay bound into the next one.
        SesameIntegration.disconnect(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The program starts on a phone with the companion; App.onCreate connects with ProjektCallback. */
    private SesameCompanion startWithCompanion(boolean allowsLauncher) {
        // The companion is installed before onCreate so the connect started there finds the
        // service.
        SesameCompanion companion = SesameHost.install(allowsLauncher);
        app.onCreate();
        // The listener is added after onCreate yet still hears "connect", because the connect
        // result arrives while the looper is drained below.
        App.initCallbacks.add(new SesameInitOnComplete() {
            public void onConnect() { heard.add("connect"); }
            public void onDisconnect() { heard.add("disconnect"); }
        });
        idle();
        return companion;
    }

    @Test
    public void startWithCompanionConnectsAndTheDrawerBarOpensSesame() throws Exception {
        // Installed before startup so its component string "package/class" ends up in
        // IntegrationState.componentNames once connected.
        Host.installApp("com.example.mail", "Mail");
        App.getPreferences().edit().putBoolean("pref_enable_sesame_search", true).commit();
        // A dynamic shortcut labelled "Compose" should be pushed to the companion on connect,
        // keyed by the launcher's package name.
        shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(new ShortcutInfo.Builder(app, "compose")
                .setShortLabel("Compose").setIntent(new Intent(Intent.ACTION_SEND)).build());
        SesameCompanion companion = startWithCompanion(true);
        // Waits for the shortcut push sent to singleExecutor before reading companion.shortcuts.
        SesameIntegration.singleExecutor.submit(() -> { }).get();
        assertEquals("Compose", companion.shortcuts.get(app.getPackageName()).get(0).label);
        assertTrue(SesameIntegration.isConnected());
        assertEquals(List.of("connect"), heard);
        assertTrue(IntegrationState.componentNames.contains("com.example.mail/com.example.mail.Main"));
        // The companion counts one change after the first connect; the reconnect test sees 2 after
        // a second connect.
        assertEquals(1, companion.changes);
        assertEquals("1.0", SesameIntegration.getBridgeVersion());

        // The launcher is built after connecting: the mic icon is hidden, and a tap on the drawer
        // bar opens the companion's OPEN_SEARCH action inside its package.
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        AllAppsQsbLayout qsb = home.findViewById(R.id.search_container_all_apps);
        assertEquals(View.GONE, home.findViewById(R.id.mic_icon).getVisibility());
        qsb.performClick();
        Intent open = SearchBarTest.lastStarted();
        assertEquals("ninja.sesame.app.action.OPEN_SEARCH", open.getAction());
        assertEquals(SesameCompanion.PACKAGE, open.getPackage());
    }

    @Test
    public void withoutCompanionItReportsDisconnectedUntilItIsInstalled() {
        // No companion is installed here, so the first drain reports "disconnect" and the bridge
        // version stays null.
        SesameInitOnComplete listener = new SesameInitOnComplete() {
            public void onConnect() { heard.add("connect"); }
            public void onDisconnect() { heard.add("disconnect"); }
        };
        App.initCallbacks.add(listener);
        idle();
        assertFalse(SesameIntegration.isConnected());
        assertEquals(List.of("disconnect"), heard);
        assertNull(SesameIntegration.getBridgeVersion());
        // Installed later: the package callback connects.
        SesameHost.install(true);
        assertTrue(SesameIntegration.isConnected());
        // A refused binding reports the loss at once.
        SesameIntegration.disconnect(app);
        shadowOf(app).declareComponentUnbindable(SesameCompanion.SERVICE);
        SesameIntegration.connect(app, listener);
        assertEquals(List.of("disconnect", "disconnect"), heard);
    }

    @Test
    public void lostServiceReconnectsAfterFourSecondsAndDisconnectTellsTheListener() {
        // SesameHost turned off Robolectric's disconnect on unbind, so calling
        // onServiceDisconnected directly is how a dead service is simulated here.
        SesameCompanion companion = startWithCompanion(true);
        ((ServiceConnection) SesameIntegration.connection).onServiceDisconnected(SesameCompanion.SERVICE);
        assertFalse(SesameIntegration.isConnected());
        // Advancing the clock four seconds runs the delayed reconnect. The listener then holds
        // connect, disconnect and connect, and the companion's change count rises to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idle();
        assertTrue(SesameIntegration.isConnected());
        assertEquals(List.of("connect", "disconnect", "connect"), heard);
        assertEquals(2, companion.changes);
        // An explicit disconnect tells the listener once more, as the fourth event.
        SesameIntegration.disconnect(app);
        assertFalse(SesameIntegration.isConnected());
        assertEquals("disconnect", heard.get(3));
    }

    @Test
    public void libraryCallsAskTheCompanionOnlyWhileConnectedAndStoreDialogParams() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        Host.installApp("com.example.maps", "Maps");
        // Before any connection the call returns an empty list without asking the companion.
        assertTrue(SesameIntegration.getAppShortcuts(5).isEmpty()); // not connected
        SesameCompanion companion = startWithCompanion(true);
        SesameIntegration.singleExecutor.submit(() -> { }).get(); // the shortcut refresh has reached the companion
        // Both apps are installed but the limit of 1 caps the result at one entry.
        assertEquals(1, SesameIntegration.getAppShortcuts(1).size());
        // An inbox deep link for Mail is placed in the companion directly; "inb" finds it by
        // label, while "ma" finds nothing because app entries are not deep links.
        companion.shortcuts.put("com.example.mail", new ArrayList<>(List.of(new SesameShortcut("mail://inbox", "deepLink", "Inbox"))));
        assertEquals("Inbox", SesameIntegration.getShortcuts("inb", false, 5).get(0).label);
        assertTrue(SesameIntegration.getShortcuts("ma", false, 5).isEmpty()); // apps are not deep links
        // The three values are stored comma-joined as "10,20,30" in the bridge's own preferences
        // file, not in the launcher's.
        SesameIntegration.setCustomDialogParams(app, 10, 20, 30);
        assertEquals("10,20,30", app.getSharedPreferences("ninja.sesame.lib.bridge.prefs", 0)
                .getString("customIntegrationDialogParams", null));
    }

    @Test
    public void searchTrimsLimitsAndDeliversSuggestionsLater() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        Host.installApp("com.example.maps", "Maps");
        startWithCompanion(true);
        // A blank query yields no app results even with no limits (-1).
        assertTrue(SesameIntegration.search("   ", -1, -1, true, r -> heard.add("late"), -1).appResults.isEmpty());
        // The query " ma " is trimmed to "ma", the app results are limited to 1, and the
        // quick-search entry carries the trimmed query as its label.
        SearchResults one = SesameIntegration.search(" ma ", 1, 0, true, null, 0);
        assertEquals("ma", one.queryTerm);
        assertEquals(1, one.appResults.size());
        assertEquals("ma", one.quickSearchResults.get(0).label);
        // With -1 as the app limit both Mail and Maps are returned; suggestions arrive later
        // through the callback.
        SearchResults all = SesameIntegration.search("ma", -1, 0, false, r -> heard.add("suggested " + r.suggestions.size()), 1);
        assertEquals(2, all.appResults.size());
        // After 100 ms the callback still has not run, because it is posted to the paused main
        // looper; Host.await then waits until it has.
        Thread.sleep(100);
        assertFalse(heard.contains("suggested 1")); // delivered only through the main thread
        Host.await(() -> heard.contains("suggested 1"));
    }

    @Test
    public void companionDenyingTheIntegrationSwitchesItOffAndIconPackIsStoredAndTold() {
        App.getPreferences().edit().putBoolean("pref_enable_sesame_search", true).commit();
        // The companion refuses the integration: the binding still connects, but the integration
        // flag and its stored value are false, searches return no apps, and the drawer switch
        // shows off although the preference was set on before startup.
        SesameCompanion companion = startWithCompanion(false);
        assertTrue(SesameIntegration.isConnected());
        assertFalse(IntegrationState.integrationEnabled);
        assertFalse(SesameIntegration.readIntegrationEnabled(app));
        assertTrue(SesameIntegration.search("ma", -1, -1, true, null, 0).appResults.isEmpty());
        assertFalse(((SwitchPreference) SettingsTest.pref(SettingsTest.open(new DrawerSettingsFragment()), "pref_enable_sesame_search")).isChecked());

        // Icon-pack names are passed on to the companion once the integration is enabled again;
        // "system" clears the companion's value to null.
        SesameIntegration.setIntegrationEnabled(app, true);
        SesameIntegration.setIconPack(app, "com.example.icons");
        assertEquals("com.example.icons", companion.iconPack);
        SesameIntegration.setIconPack(app, "system");
        assertNull(companion.iconPack);
    }
}
