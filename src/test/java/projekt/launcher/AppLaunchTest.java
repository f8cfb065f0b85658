/*
 * Robolectric tests for starting apps from search results and relay intents. AppLaunchActivity is
 * fed Uris built by AppSearchProvider, market queries and malformed data, and
 * InternalRelayActivity is fed shortcut relays. A shadow of LauncherApps records shortcut and
 * cross-profile starts in a static list, so each test can read what was launched. setUp clears
 * that list and the refusal flag, resets the compat singleton, installs a Maps app and drains the
 * starts queued by app start-up, so later assertions see only the launch under test.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.compat.LauncherAppsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ninja.sesame.lib.bridge.v1.access.InternalRelayActivity;
import projekt.launcher.activities.google.AppLaunchActivity;
import projekt.launcher.providers.google.search.AppSearchProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLaunchTest.HostLauncherApps.class)
public class AppLaunchTest {

    /** The host's LauncherApps: records the shortcuts and other-profile activities it is asked to start. */
    @Implements(LauncherApps.class)
    public static class HostLauncherApps extends ShadowLauncherApps {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp clears it before
         * each test.
         */
        static final List<String> started = new ArrayList<>();
        static boolean refuse;

        @Implementation
        protected void startShortcut(String pkg, String id, Rect bounds, Bundle options, UserHandle user) {
            // With refuse set, the base shadow's startShortcut runs first and is expected to
            // throw, so nothing is recorded and the failure reaches the relay's log.
            if (refuse) super.startShortcut(pkg, id, bounds, options, user); // Robolectric's own refusal
            started.add(pkg + "/" + id + " " + user);
        }

        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle options) {
            // The bounds are part of the record so the profile test can check that the source
            // bounds were passed on.
            started.add(component.flattenToShortString() + " " + user + " " + bounds);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName maps;

    @Before
    public void setUp() {
        HostLauncherApps.started.clear();
        HostLauncherApps.refuse = false;
        // A new process per test: the framework's singleton must not keep an earlier test's LauncherApps.
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        maps = Host.installApp("com.example.maps", "Maps");
        while (shadowOf(app).getNextStartedActivity() != null) ; // what App's start opened
    }

    private Activity launch(Intent intent) {
        // Only create() is run; the tests expect the launch and the finish to happen there.
        return Robolectric.buildActivity(AppLaunchActivity.class, intent.setClass(app, AppLaunchActivity.class)).create().get();
    }

    @Test
    public void searchResultUri_startsThatApp() {
        // The query map matches the label Maps regardless of case; column 2 of the row is the
        // intent data Uri.
        Cursor row = app.getContentResolver().query(Uri.parse("content://" + AppSearchProvider.AUTHORITY + "?query=map"),
                null, null, null, null);
        assertTrue(row.moveToFirst());
        // An extra predictionRank parameter is added to show that extra query parameters do not
        // stop the Uri from resolving.
        Uri uri = Uri.parse(row.getString(2)).buildUpon().appendQueryParameter("predictionRank", "2").build();
        Activity activity = launch(new Intent().setData(uri));
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherProfile_startsThroughLauncherAppsWithBounds() {
        UserManager um = app.getSystemService(UserManager.class);
        // Adds work profile user 10 with serial 77, so toUri encodes 77 and the activity has to
        // map it back to that user.
        shadowOf(um).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        UserHandle work = UserHandle.of(10);
        shadowOf(um).setSerialNumberForUser(work, 77);
        Rect bounds = new Rect(1, 2, 3, 4);
        Intent intent = new Intent().setData(AppSearchProvider.toUri(maps, work, app));
        intent.setSourceBounds(bounds);
        launch(intent);
        // Another profile's app starts through LauncherApps.startMainActivity with the source
        // bounds, and nothing is started through the context.
        assertEquals(List.of(maps.flattenToShortString() + " " + work + " " + bounds), HostLauncherApps.started);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void safeMode_or_badUri_toastInsteadOfLaunch() {
        // In safe mode even a valid Uri is refused with the safe-mode toast.
        shadowOf(app.getPackageManager()).setSafeMode(true);
        launch(new Intent().setData(AppSearchProvider.toUri(maps, Process.myUserHandle(), app)));
        assertEquals(app.getString(R.string.safemode_shortcut_error), ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setSafeMode(false);
        // Covers a foreign authority and a component segment without a slash; both give the
        // activity_not_found toast and finish without starting anything.
        for (String bad : new String[] {"content://other/x/0", "content://" + AppSearchProvider.AUTHORITY + "/nothing/0"}) {
            Activity activity = launch(new Intent().setData(Uri.parse(bad)));
            assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void query_opensMarketSearch_emptyQueryDoesNothing() {
        // An empty query neither opens the store nor keeps the activity open.
        Activity activity = launch(new Intent().putExtra("query", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        launch(new Intent().putExtra("query", "maps"));
        Intent market = shadowOf(app).getNextStartedActivity();
        // A non-empty query becomes a market search Uri for apps.
        assertEquals("market://search?c=apps&q=maps", market.getDataString());
    }

    private Activity relay(Intent intent) {
        return Robolectric.buildActivity(InternalRelayActivity.class, intent.setClass(app, InternalRelayActivity.class))
                .create().get();
    }

    /**
     * Builds a shortcut relay for the Maps package with the current user's serial; the tests then
     * vary the action, the shortcut id or the serial.
     */
    private static Intent relayIntent(String action, String shortcutId) {
        return new Intent(action).putExtra("relay_type", "shortcutInfo").putExtra("package", "com.example.maps")
                .putExtra("shortcut_id", shortcutId).putExtra("user_serial",
                        RuntimeEnvironment.getApplication().getSystemService(UserManager.class)
                                .getSerialNumberForUser(Process.myUserHandle()));
    }

    @Test
    public void relay_startsShortcut_ignoresBadInput() {
        String relay = "ninja.sesame.lib.bridge.v1.action.RELAY";
        assertTrue(relay(relayIntent(relay, "home")).isFinishing());
        assertTrue(relay(relayIntent("other.ACTION", "home")).isFinishing());
        relay(relayIntent(relay, null));
        Intent noUser = relayIntent(relay, "home");
        noUser.removeExtra("user_serial");
        relay(noUser);
        // Of the four relays only the first, with the right action, an id and a serial, starts
        // anything; the wrong action, the null id and the missing serial are each dropped.
        assertEquals(List.of("com.example.maps/home " + Process.myUserHandle()), HostLauncherApps.started);
    }

    @Test
    public void relay_failureIsReportedAndFinishes() {
        // The shadow now refuses, so the start throws; the activity must still finish and log the
        // throwable under the SesameLib tag.
        HostLauncherApps.refuse = true;
        ShadowLog.clear();
        Intent intent = relayIntent("ninja.sesame.lib.bridge.v1.action.RELAY", "home");
        assertTrue(relay(intent).isFinishing());
        assertTrue(ShadowLog.getLogsForTag("SesameLib").stream().anyMatch(l -> l.throwable != null));
    }
}
