/*
 * Starts the whole launcher activity under Robolectric and checks home-screen behaviour end to
 * end. It covers the drawer list, the page indicator's layout and drawing, the smartspace setting,
 * auto-added icons, the closing animation, and the overlay and recents connections. Apps come from
 * Host.installApp, and later installs reach the running launcher as ACTION_PACKAGE_ADDED
 * broadcasts followed by a main-looper idle. Most tests build a fresh activity, while those that
 * must move it through its lifecycle keep the ActivityController. Preferences are always written
 * with commit before the behaviour that reads them.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.quickstep.TouchInteractionService;
import com.android.systemui.shared.recents.RecentsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawer.folder.PageIndicatorView;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.utils.CustomAppFilter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, which receives the broadcasts and records started activities
     * and service bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the drawer titles in the order the apps view holds them, so equality checks against
     * sorted lists also check the sorting.
     */
    private static List<String> drawer(ProjektLauncher home) {
        List<String> titles = new ArrayList<>();
        for (AppInfo info : home.getAppsView().getApps().getApps()) titles.add(info.title.toString());
        return titles;
    }

    @Test
    public void drawerListsInstalledAppsMinusHiddenAndFollowsPackageBroadcasts() {
        Host.installApp("com.example.notes", "Notes");
        Host.installApp("com.example.camera", "Camera");
        // Mail is hidden by its flattened component string before the launcher starts, so it must
        // never appear in the drawer.
        CustomAppFilter.setAppHidden(app, Host.installApp("com.example.mail", "Mail").flattenToString(), true);
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        assertEquals(Arrays.asList("Camera", "Notes"), drawer(home));

        Host.installApp("com.example.maps", "Maps");
        // Maps is registered with the package manager first, and the broadcast then tells the
        // running launcher; the idle lets it reload before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Camera", "Maps", "Notes"), drawer(home));
        // The string passed here equals the flattened component hidden when Mail was installed.
        CustomAppFilter.setAppHidden(app, "com.example.mail/com.example.mail.Main", false); // the filter outlives the test's App
    }

    @Test
    public void pageIndicatorMarginsFollowInsetsAndDock() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        DeviceProfile dp = home.getDeviceProfile();
        // The same params object is read after each setInsets call, so the assertions see margins
        // applied in place.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) home.findViewById(R.id.dot_page_indicator).getLayoutParams();
        home.getDragLayer().setInsets(new Rect(0, 24, 0, 48));
        // With the dock on, the margin is the hotseat height minus two page spacings plus the 48
        // px bottom inset; for example, a 300 px hotseat with 16 px spacing gives 300 - 32 + 48 =
        // 316.
        assertEquals(dp.hotseatBarSizePx - 2 * dp.defaultPageSpacingPx + 48, lp.bottomMargin);
        App.getPreferences().edit().putBoolean("pages_enable_dock", false).commit();
        // Insets are applied again so the margin is recomputed with the dock off, leaving only the
        // bottom inset.
        home.getDragLayer().setInsets(new Rect(0, 24, 0, 48));
        assertEquals(48, lp.bottomMargin);
    }

    /** The colours of the marks the indicator draws, left to right (each taken at its middle). */
    private static List<Integer> marks(View indicator) {
        // Renders the view into an ARGB bitmap and scans its middle row. start keeps the last
        // transparent x, and where an opaque pixel is followed by a transparent one a mark ends,
        // so its colour is read halfway along. For example, with pixels transparent to x 9,
        // coloured from 10 to 19 and transparent at 20, start is 9 and the pixel at (9 + 19) / 2 =
        // 14 is taken. A mark is counted only if a transparent pixel follows it within the row.
        Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(b));
        List<Integer> marks = new ArrayList<>();
        for (int x = 0, start = 0, y = b.getHeight() / 2; x < b.getWidth() - 1; x++) {
            if (b.getPixel(x, y) == 0) start = x;
            else if (b.getPixel(x + 1, y) == 0) marks.add(b.getPixel((start + x) / 2, y));
        }
        return marks;
    }

    /**
     * Native graphics make draw fill real pixels, which marks needs in order to read colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIndicatorDrawsADotPerPageAndFollowsASwipe() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageIndicatorView dots = home.findViewById(R.id.dot_page_indicator);
        // Two pages give two dots, the first one active.
        assertEquals(Arrays.asList(dots.getActiveColor(), dots.getInActiveColor()), marks(dots));
        long t = SystemClock.uptimeMillis();
        // The x positions of the down, two moves and the up, all at y 250 and 20 ms apart.
        // Together they form a 190 px leftward drag in 60 ms that flips to the next page.
        int[] xs = {250, 200, 60, 60};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 250, 0));
        }
        assertEquals(1, home.getWorkspace().getCurrentPage());
        // After the swipe the active colour has moved to the second dot.
        assertEquals(Arrays.asList(dots.getInActiveColor(), dots.getActiveColor()), marks(dots));
    }

    @Test
    public void atAGlanceSwitchedOffInSettingsIsGoneBackHome() {
        App.getPreferences().edit().putBoolean("pref_smartspace", true).commit();
        ActivityController<ProjektLauncher> home = Robolectric.buildActivity(ProjektLauncher.class).setup();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.smartspace).getVisibility());
        // The home activity is stopped while settings is in front, as when the user leaves home.
        home.pause().stop();
        SettingsActivity settings = SettingsTest.settings();
        SettingsTest.pref(settings, "desktop_fragment").performClick();
        // The click toggles the switch off, starting from the true written above.
        SettingsTest.pref(settings, "pref_smartspace").performClick();
        home.restart().resume();
        // Returning home and idling must apply the changed setting and hide the smartspace view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.get().findViewById(R.id.smartspace).getVisibility());
    }

    @Test
    public void appsInstalledWithAddIconOnFillTheFirstPageThenTheSecond() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        // Runs eighteen installs, App 10 to App 27. The setting is written before each install so
        // the broadcast handler sees it, and it is off only for App 10.
        for (int i = 10; i <= 27; i++) {
            App.getPreferences().edit().putBoolean("pref_add_icon_to_home", i > 10).commit();
            Host.installApp("com.example.app" + i, "App " + i);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app" + i)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 16 free cells on page 1 (App 11 to 26; App 10 came while the setting was off), then page 2.
        ViewGroup second = ((CellLayout) home.getWorkspace().getPageAt(1)).getShortcutsAndWidgets();
        // Of the seventeen apps added with the setting on, exactly one spills onto the second
        // page.
        assertEquals(1, second.getChildCount());
        assertEquals("App 27", ((TextView) second.getChildAt(0)).getText().toString());
    }

    @Test
    public void closingAnimatesToTheHomeIconOnlyWhileTheLaunchIsFresh() {
        Host.installApp("com.example.phone", "Phone");
        ActivityController<ProjektLauncher> controller = Robolectric.buildActivity(ProjektLauncher.class).setup();
        ProjektLauncher home = controller.get();
        // The first hotseat child is expected to launch Phone, and the drag layer's alpha and
        // scale show the home animation.
        View icon = home.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0), window = home.getDragLayer();
        icon.performClick();
        assertEquals("com.example.phone", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Back while the launch is fresh: into the icon, the window fading in from 60 % at full size.
        controller.pause().resume();
        // No looper idle follows the resume, so the values read are the ones set as the animation
        // begins.
        assertEquals(0.6f, window.getAlpha(), 0.01f);
        assertEquals(1, window.getScaleX(), 0);
        // Launched, then the launcher stopped: the default animation, the home screen growing from 90 %.
        icon.performClick();
        controller.pause().stop().restart().resume();
        // The stop before the restart makes the launch no longer fresh, so the default scale-up
        // from 0.9 is used instead of the icon animation.
        assertEquals(0.9f, window.getScaleX(), 0.01f);
    }

    @Test
    public void overlayServiceGivesFlagsAndOverviewTellsRecentsTheLauncherState() throws Exception {
        SesameHost.install(true);
        RecentsHost recents = new RecentsHost(0x1F);
        // Binds for RecentsHost.intent are answered with this RecentsHost binder, so the
        // launcher's recents connection reaches it during setup.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(RecentsHost.intent(app), RecentsHost.COMPONENT, recents);
        ActivityController<ProjektLauncher> controller = Robolectric.buildActivity(ProjektLauncher.class).setup();
        ProjektLauncher home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // After setup and idle, the launcher has stored 0x18 under pref_persistent_flags in its
        // device preferences.
        assertEquals(0x18, Utilities.getDevicePrefs(home).getInt("pref_persistent_flags", 0));
        home.overlay.flagsChanged = false;
        // flagsChanged is cleared by hand, and setPersistentFlags(0x19) must leave it false.
        home.overlay.setPersistentFlags(0x19);
        assertFalse(home.overlay.flagsChanged);

        TouchInteractionService service = Robolectric.buildService(TouchInteractionService.class).create().get();
        IBinder system = service.onBind(new Intent());
        // Empty one-way FIRST_CALL_TRANSACTION calls are sent to the TouchInteractionService
        // binder, once while the launcher is resumed and once after it stops. recents records one
        // state per call, 601 and then 0.
        system.transact(IBinder.FIRST_CALL_TRANSACTION, Parcel.obtain(), null, IBinder.FLAG_ONEWAY);
        controller.pause().stop();
        system.transact(IBinder.FIRST_CALL_TRANSACTION, Parcel.obtain(), null, IBinder.FLAG_ONEWAY);
        assertEquals(Arrays.asList(601, 0), recents.states);
        service.onUnbind(new Intent());
        controller.destroy();
        // Once the service is unbound and the activity destroyed, the overlay connection reports
        // unbound.
        assertFalse(home.overlayConnection.bound);
    }

    @Test
    public void withoutOverlayTheBindFailsQuietly() {
        // Makes bindService fail for the overlay action, so setup must finish without throwing.
        shadowOf(app).declareActionUnbindable("com.android.launcher3.WINDOW_OVERLAY");
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        assertFalse(home.overlayConnection.bound);
        // With the overlay bind failed, the quick-step host has no recents interface.
        assertEquals(null, home.getQuickStepHost().recentsInterface);
    }
}
