/*
 * Starts the whole launcher under Robolectric with fake apps and services and saves a PNG of the
 * home screen, the app drawer and the settings screen. Apps, services, the calendar provider and
 * the local servers are installed before the home activity is built, so they are in place when its
 * one-step setup runs. swipeUp and screen both work on a decor view: the swipe opens the drawer,
 * and screen lays out and draws the view at a fixed 1080 by 1920 pixels and writes it out.
 */
package projekt.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import api.validation.ReceiptValidationServer;
import com.android.providers.calendar.CalendarProvider;
import com.android.systemui.shared.recents.RecentsHost;
import com.android.vending.billing.PlayStoreBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.openweathermap.WeatherServer;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.launcherkey.LauncherKeyApp;

/**
 * The program's start under Robolectric, its host here: the host creates App from the manifest,
 * starts the home activity and writes a PNG of each screen to target/screens/.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        Host.installApp("com.example.camera", "Camera");
        Host.installApp("com.example.notes", "Notes");
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                RecentsHost.intent(app), RecentsHost.COMPONENT, new RecentsHost(0x19));
        Host.installService(LauncherKeyApp.SERVICE, LauncherKeyApp.ACTION, new LauncherKeyApp());
        Host.installService(PlayStoreBilling.SERVICE, PlayStoreBilling.ACTION, new PlayStoreBilling(app));
        ReceiptValidationServer.install(app);
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
        WeatherServer.install(app);
        SesameHost.install(true);
        // setup() runs create, start, resume and visible before the first screenshot.
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        View root = home.getWindow().getDecorView();
        screen(root, "home");
        swipeUp(root);
        screen(root, "drawer");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted while the settings activity started, so it is in the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        screen(settings.getWindow().getDecorView(), "settings");
    }

    /** A user's one-finger swipe up on the home screen (it opens the drawer). */
    static void swipeUp(View root) {
        long t = SystemClock.uptimeMillis();
        // Pixel rows from 1500 up to 600 at x = 540, the middle of the 1080-pixel width.
        int[] ys = {1500, 1200, 900, 600};
        for (int i = 0; i < ys.length; i++) {
            // First point DOWN, last UP, the two between MOVE; 20 ms apart, so 900 px in 60 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 540, ys[i], 0));
        }
        // Advances the main looper 500 ms so work posted for the swipe runs before the next
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void screen(View view, String name) throws Exception {
        // 1080 by 1920 is 360 × 640 dp at the xxhdpi factor of 3, matching the configured screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so quality 100 has no effect; a file of the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
