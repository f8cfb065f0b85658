/*
 * Robolectric tests for the drawer's search bar (AllAppsQsbLayout). They check that typing filters
 * the app list in place, that submitting launches the first match, and that clearing the text
 * restores the list. They also check that preferences set the bar's visibility and colour, that
 * its shadow alpha is clamped, and that a tap either shows the fallback field or starts an
 * external fast-text-search activity. The helpers are shared: home() builds the launcher and
 * drains the main looper, lastStarted() reads and clears the record of started activities
 * (SesameTest uses it too), and shown() reads the filtered list. Apps are installed through
 * Host.installApp before home() so the launcher sees them when it starts.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.IntentFilter;
import android.view.ViewGroup;
import com.android.launcher3.Utilities;
import com.android.launcher3.compatuioverrides.WallpaperColorInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.views.qsb.AllAppsQsbLayout;
import projekt.launcher.views.qsb.FallbackAppsSearchView;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    /**
     * Builds the launcher through setup(), which runs create, start and resume. Draining the main
     * looper afterwards lets work posted during those callbacks finish before a test reads views
     * or the app list.
     */
    private ProjektLauncher home() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The activity the program started last (Robolectric hands the newest first); forgets the others. */
    static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing the record means a later call returns null unless something new was started in
        // between, which the first test relies on when it checks that an empty submit starts
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    /**
     * Returns the component names in the drawer's current filtered list, in display order, so an
     * equality check covers both which apps match and their order.
     */
    private static List<ComponentName> shown(ProjektLauncher home) {
        List<ComponentName> shown = new ArrayList<>();
        // mFilteredApps reflects the search text at the moment of the call; with an empty query it
        // holds every installed app (three in the first test).
        for (AppInfo app : home.getAppsView().getApps().mFilteredApps) shown.add(app.componentName);
        return shown;
    }

    @Test
    public void typingFiltersInPlaceSubmitLaunchesFirstMatchAndClearRestores() {
        // Three apps, of which only Mail and Maps start with "ma", so the query typed below should
        // keep exactly those two and drop Camera.
        ComponentName mail = Host.installApp("com.example.mail", "Mail");
        ComponentName maps = Host.installApp("com.example.maps", "Maps");
        Host.installApp("com.example.camera", "Camera");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ProjektLauncher home = home();
        // The search container belongs to the all-apps state, so the launcher is moved there
        // before the bar is clicked.
        home.getStateManager().goToState(LauncherState.ALL_APPS);
        AllAppsQsbLayout qsb = home.findViewById(R.id.search_container_all_apps);
        // Clicking creates the fallback field; the looper is drained so any posted creation or
        // focus work is done before getFallbackSearchView reads it.
        qsb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FallbackAppsSearchView field = AllAppsQsbLayout.getFallbackSearchView(qsb);

        // Each key goes through the activity as a down and then an up event, so the characters
        // reach the field through the activity's key dispatch rather than setText; M then A
        // produces "ma".
        for (int key : new int[]{KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_A}) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("ma", field.getText().toString());
        assertEquals(List.of(mail, maps), shown(home));
        // A search action with at least one match returns true and starts the first shown app,
        // which is Mail because it precedes Maps in the filtered list.
        assertTrue(field.searchBarController.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null));
        Intent started = lastStarted();
        assertEquals(mail, started.getComponent());

        // setText goes through the same filtering as typed keys: "zz" matches nothing, the list
        // empties and a submit then returns false.
        field.setText("zz");
        assertTrue(shown(home).isEmpty());
        assertFalse(field.searchBarController.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null));

        // An empty query restores all three apps, but submitting it still returns false and starts
        // nothing, so lastStarted() returns null after its earlier clear.
        field.setText("");
        assertEquals(3, shown(home).size());
        assertFalse(field.searchBarController.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null));
        assertNull(lastStarted());
        // resetSearch removes the fallback field, after which getFallbackSearchView returns null.
        qsb.resetSearch();
        assertNull(AllAppsQsbLayout.getFallbackSearchView(qsb));
    }

    @Test
    public void preferencesColourHideAndShadowClampsWhileInsetsPlaceTheBar() {
        // Preferences are committed before the launcher is built so the bar reads them on
        // creation: the bar is GONE and the dark theme selects the dark drawer background colour.
        App.getPreferences().edit().putBoolean("pref_show_drawer_search_bar", false)
                .putString("pref_launcher_theme", "dark_theme").commit();
        ProjektLauncher home = home();
        AllAppsQsbLayout qsb = home.findViewById(R.id.search_container_all_apps);
        assertEquals(View.GONE, qsb.getVisibility());
        assertEquals(ContextCompat.getColor(home, R.color.qsb_background_drawer_dark), qsb.barPaint.getColor());
        // The custom colour takes effect only when onExtractedColorsChanged runs, so the test
        // calls it directly; the paint then carries the chosen 0xFF123456 instead of the theme
        // colour.
        App.getPreferences().edit().putBoolean("pref_drawer_qsb_color_toggle", true).putInt("pref_drawer_qsb_color", 0xFF123456).commit();
        qsb.onExtractedColorsChanged(WallpaperColorInfo.getInstance(home));
        assertEquals(0xFF123456, qsb.barPaint.getColor());

        // Shadow alpha is clamped to 0..255: 300 becomes 255 here, and -5 becomes 0 below.
        qsb.setShadowAlpha(300);
        assertEquals(255, qsb.shadowAlpha);
        // The view is laid out at 600 by 96 and drawn onto a bitmap of the same size, and only
        // then is shadowBitmap checked, because it is produced by the draw.
        qsb.layout(0, 0, 600, 96);
        qsb.draw(new Canvas(Bitmap.createBitmap(600, 96, Bitmap.Config.ARGB_8888)));
        assertNotNull(qsb.shadowBitmap);
        qsb.setShadowAlpha(-5);
        assertEquals(0, qsb.shadowAlpha);

        // Of the insets, only the top one is checked: the 24-pixel top inset becomes the bar's top
        // margin.
        home.getDragLayer().setInsets(new Rect(0, 24, 0, 48));
        assertEquals(24, ((ViewGroup.MarginLayoutParams) qsb.getLayoutParams()).topMargin);
    }

    @Test
    public void tapWithoutFallbackGoesToTheTapHandlerOrShowsTheField() {
        // With fallback search switched off and no handler activity installed, a tap still shows
        // the fallback field.
        App.getPreferences().edit().putBoolean("pref_use_fallback_search", false).commit();
        ProjektLauncher home = home();
        AllAppsQsbLayout qsb = home.findViewById(R.id.search_container_all_apps);
        qsb.performClick();
        assertEquals(View.VISIBLE, AllAppsQsbLayout.getFallbackSearchView(qsb).getVisibility());
        qsb.resetSearch();

        // Registering an activity whose filter has the FAST_TEXT_SEARCH action and the default
        // category lets the package manager resolve that intent, so the next tap starts it instead
        // of showing the field.
        ComponentName google = new ComponentName("com.google.android.googlequicksearchbox", "Search");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(google);
        IntentFilter filter = new IntentFilter("com.google.nexuslauncher.FAST_TEXT_SEARCH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(google, filter);
        qsb.performClick();
        assertEquals("com.google.nexuslauncher.FAST_TEXT_SEARCH",
                lastStarted().getAction());
        // Two taps happen in this test and the device preference key_hotseat_qsb_tap_count ends at
        // 1.
        assertEquals(1, Utilities.getDevicePrefs(home).getInt("key_hotseat_qsb_tap_count", 0));
    }
}
