/*
 * Drives the real launcher activity under Robolectric with native graphics to check the app info
 * and edit sheets, and how icon packs, dated calendar icons and clock icons reach the drawer. Each
 * test installs packages through the shadow package manager and may register a pack whose
 * resources are faked by installPack. It then builds ProjektLauncher with home(), finds a drawer
 * icon with icon() and reads its stored bitmap with pixel(). setUp clears the launcher singletons
 * and runs AsyncTasks inline, so work started by a sheet or loader has finished before the next
 * main-looper idle. Tests that need to slip a step in between swap in a list-collecting executor
 * instead.
 */
package projekt.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.android.launcher3.*;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.views.OptionsPopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.drawer.folder.AdaptiveIconFactory;
import app.drawer.folder.IconsHandler;
import app.drawer.folder.ThemedIconDrawable;
import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.utils.clock.DynamicDrawableFactory;
import projekt.launcher.views.AppInfoBottomSheet;
import projekt.launcher.views.EditBottomSheet;

/** App info sheet, editing an item, icon packs and dynamic icons on the running home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    /**
     * Package name of the fake icon pack; installPack registers it and the pref_icon_pack
     * preference points at it.
     */
    static final String PACK = "com.example.pack";
    /**
     * Resource ids handed out by the fake pack resources for its appfilter and shader XML. getXml
     * recognises only these two ids and passes every other id to the real resources.
     */
    static final int APPFILTER = 0x7f7f0001, SHADER = 0x7f7f0002;
    final Application app = RuntimeEnvironment.getApplication();
    final PackageManager pm = app.getPackageManager();
    /**
     * Read once per test instance in the default time zone. The calendar drawable is registered as
     * cal_ plus this number, e.g. cal_7 on the 7th, and the test expects the launcher to pick
     * today's entry.
     */
    final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Before
    public void setUp() {
        // Singletons of an earlier test's application.
        LauncherAppState.INSTANCE = null;
        // LauncherAppsCompat keeps its own static instance, which is cleared here so the next
        // lookup builds it for this test's application.
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        // AsyncTasks run inline on the calling thread, so a sheet's background work is done by the
        // time the click that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Host.installApp, plus the data folder the host gives every app. */
    ComponentName install(String pkg, String label) {
        ComponentName cn = Host.installApp(pkg, label);
        // The info sheet's storage row measures this folder. Pointing it at the test app's own
        // data directory gives every installed app an existing one.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.dataDir = app.getDataDir().getPath();
        return cn;
    }

    ProjektLauncher home() {
        // setup() runs create, start, post-create, resume and visible. Idling the main looper
        // afterwards lets posted loader callbacks bind the drawer.
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        idle();
        return home;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the drawer icon of title: its info sheet. */
    View info(ProjektLauncher home, String title) {
        // A long press on a drawer icon opens its info sheet as the topmost floating view. idle
        // lets posted opening work run before the sheet is read.
        icon(home, title).performLongClick();
        idle();
        return AbstractFloatingView.getTopOpenView(home);
    }

    /** The edit sheet, through the info sheet's edit row. */
    View edit(ProjektLauncher home, String title) {
        // The edit sheet is read straight after the click, without idling the looper.
        info(home, title).findViewById(R.id.edit_item).performClick();
        return AbstractFloatingView.getTopOpenView(home);
    }

    /** The drawer's icon of title, after a layout pass of the drawer. */
    static BubbleTextView icon(ProjektLauncher home, String title) {
        // The search below only sees the icon views the drawer has attached, so the drawer is
        // measured and laid out first at a fixed 1080 by 1920.
        View drawer = home.getAppsView();
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 1080, 1920);
        return icon(drawer, title);
    }

    static BubbleTextView icon(View root, String title) {
        // Depth-first search that returns the first BubbleTextView whose text has the same
        // characters as title, or null when none matches. contentEquals compares the CharSequence
        // content whatever its type.
        if (root instanceof BubbleTextView && title.contentEquals(((TextView) root).getText())) return (BubbleTextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            BubbleTextView found = icon(((ViewGroup) root).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Info rows keep their value in a child with android.R.id.summary; this returns that text.
     */
    static String row(View sheet, int id) {
        return ((TextView) sheet.findViewById(id).findViewById(android.R.id.summary)).getText().toString();
    }

    /** The colour at (size / at, size / at) of the icon's bitmap. */
    static int pixel(BubbleTextView icon, int at) {
        // Reads the AppInfo's stored iconBitmap rather than the drawn view. at=2 samples the
        // centre. at=5 samples a point one fifth in, e.g. (20, 20) of a 100-pixel bitmap, near the
        // corner where a back or shape shows beside a centred foreground.
        Bitmap b = ((AppInfo) icon.getTag()).iconBitmap;
        return b.getPixel(b.getWidth() / at, b.getHeight() / at);
    }

    PackageInfo installPackage(String pkg) {
        // A bare package with an empty metaData bundle and no activities.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        shadowOf(pm).installPackage(info);
        // Returns the shadow's stored PackageInfo, so changes callers make to it are seen by later
        // package manager lookups.
        return shadowOf(pm).getInternalMutablePackageInfo(pkg);
    }

    /** The host's part: an installed icon pack whose resources hold appfilter, shader and the named drawables. */
    void installPack(String appfilter, String shader, Map<String, Integer> drawables) {
        installPackage(PACK);
        ComponentName theme = new ComponentName(PACK, PACK + ".Theme");
        // PACK gets an activity with the org.adw.launcher.THEMES intent filter, which is what the
        // pack lookups below are expected to match.
        shadowOf(pm).addActivityIfNotPresent(theme);
        shadowOf(pm).addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = app.getResources();
        // The package manager returns this Resources for PACK. It shares the app's assets and
        // configuration, so named drawables resolve to the app's own resource ids. Calling
        // installPack again replaces this entry.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // For xml, appfilter always resolves and shader only when a shader string was
                // given. Everything else gives 0, the Resources convention for no such resource.
                if ("xml".equals(type)) return "appfilter".equals(name) ? APPFILTER : "shader".equals(name) && shader != null ? SHADER : 0;
                // Drawable names resolve through the map, e.g. pack_back to
                // R.mipmap.ic_app_default. Unknown names give 0.
                return "drawable".equals(type) ? drawables.getOrDefault(name, 0) : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // Any other id goes to the real resources, so the app's own XML still loads.
                if (id != APPFILTER && id != SHADER) return super.getXml(id);
                try {
                    // Each call parses the stored string afresh from its start. The pull parser is
                    // not an XmlResourceParser, so a dynamic proxy forwards each interface method
                    // call to it by reflection.
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(id == APPFILTER ? appfilter : shader));
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{XmlResourceParser.class}, (p, m, a) -> m.invoke(parser, a));
                } catch (Exception e) {
                    // Parser setup failures are rethrown unchecked, because getXml declares no
                    // checked exceptions.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void infoSheetShowsTheAppsRowsAndOpensTheStore() throws Exception {
        install("com.example.mail", "Mail");
        install("com.android.vending", "Play Store");
        // Mail's sourceDir points at this three-byte file. Both the storage row's "App: 3 B" and
        // the fingerprint row are derived from it.
        File apk = File.createTempFile("mail", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("abc".getBytes());
        }
        PackageInfo mail = shadowOf(pm).getInternalMutablePackageInfo("com.example.mail");
        mail.applicationInfo.sourceDir = apk.getPath();
        // A data folder holding files/notes with five bytes gives "data: 5 B"; the count includes
        // files in subfolders of dataDir.
        File data = Files.createTempDirectory("mail").toFile();
        new File(data, "files").mkdir();
        Files.write(new File(data, "files/notes").toPath(), "hello".getBytes());
        mail.applicationInfo.dataDir = data.getPath();
        // versionCode 7 appears in brackets after the versionName in the version row: "1.0 (7)".
        mail.versionCode = 7;
        // The installer is the Play Store package installed above, and its label fills the
        // installed_by row.
        pm.setInstallerPackageName("com.example.mail", "com.android.vending");
        ProjektLauncher home = home();

        View sheet = info(home, "Mail");
        assertTrue(sheet instanceof AppInfoBottomSheet);
        assertEquals("Mail", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertEquals("com.example.mail", ((TextView) sheet.findViewById(R.id.packageName)).getText().toString());
        assertEquals("Play Store", row(sheet, R.id.installed_by));
        assertEquals("1.0 (7)", row(sheet, R.id.version));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.uninstall).getVisibility());
        // Fixed hex digest of the three-byte APK; changing the file's content changes this value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", row(sheet, R.id.fingerprint));
        assertEquals("App: 3 B, data: 5 B", row(sheet, R.id.storage));

        // The home activity's own start is dropped, so the next two started activities are the
        // ones from the clicks.
        shadowOf(app).clearNextStartedActivities();
        sheet.findViewById(R.id.installed_by).performClick();
        sheet.findViewById(R.id.open_in_system_settings).performClick();
        // Both clicks are read only after 300 ms of looper time. The settings intent comes out
        // first and the store link second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoHidesTheRowsItCannotFill() {
        install("com.example.self", "Self");
        install("com.example.gone", "Gone");
        // An app that names itself as its installer gets no installed_by row.
        pm.setInstallerPackageName("com.example.self", "com.example.self");
        assertEquals(View.GONE, info(home(), "Self").findViewById(R.id.installed_by).getVisibility());
        // Removed while its sheet opens: no fingerprint or storage.
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are now queued instead of run, so the package can be removed after the sheet
        // opens but before its background work reads it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        View sheet = info(home(), "Gone");
        shadowOf(pm).removePackage("com.example.gone");
        tasks.forEach(Runnable::run);
        // Running the tasks and then idling delivers their results to the sheet on the main
        // thread.
        idle();
        assertEquals(View.GONE, sheet.findViewById(R.id.fingerprint).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.storage).getVisibility());
    }

    @Test
    public void browsingTheActivePackKeepsItsScaleAndANewPackDropsTheOldOverlay() {
        // Mail's activity icon becomes the app's ic_google drawable, resolved through the app's
        // own resources registered for com.example.mail.
        ComponentName mail = install("com.example.mail", "Mail");
        app.getSystemService(LauncherApps.class).getActivityList("com.example.mail", android.os.Process.myUserHandle())
                .get(0).getActivityInfo().icon = R.drawable.ic_google;
        ShadowPackageManager.resources.put("com.example.mail", app.getResources());
        // First pack: a back and an upon overlay. It is made the active pack before the handler is
        // fetched.
        installPack("<resources><iconback img1=\"pack_back\"/><iconupon img1=\"pack_upon\"/></resources>", null,
                Map.of("pack_back", R.mipmap.ic_app_default, "pack_upon", R.mipmap.ic_app_default));
        App.getPreferences().edit().putString("pref_icon_pack", PACK).commit();
        // The handler is fetched while the first definition is installed. installPack below then
        // replaces PACK's resources under the same package name.
        IconsHandler handler = LauncherAppState.getInstance(app).mIconsHandler;
        installPack("<resources><iconback img1=\"pack_back\"/><scale factor=\"0.5\"/></resources>", null,
                Map.of("pack_back", R.mipmap.ic_app_default));
        // Reloading PACK picks up the second definition: a back and a 0.5 scale but no upon.
        handler.loadIconPack(PACK, true);
        // Opening the chooser for the active pack must leave the handler's loaded scale and
        // overlay unchanged, which the pixels below check.
        Robolectric.buildActivity(ChooseIconActivity.class, new Intent().putExtra("icon_pack_package", PACK)
                .putExtra("app_package", "com.example.mail")).setup();
        // The blue circle, at half size on the indigo back with no overlay: blue in the middle, the
        // back at (17, 17) of 24.
        Bitmap icon = ((BitmapDrawable) handler.getIcon(mail)).getBitmap();
        assertEquals(0xFF4285F4, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // At half scale the foreground covers the middle 12 of 24 units. The point (17, 17) lies
        // about 7.1 from the centre (12, 12), outside a radius of 6, so only the back shows there.
        assertEquals(0xFF3F51B5, icon.getPixel(icon.getWidth() * 17 / 24, icon.getHeight() * 17 / 24));
    }

    @Test
    public void formatSizeUsesBinaryUnits() {
        // Sizes below 1024 show the raw count in B. Each unit above is 1024 times the last, with
        // one decimal: 1536 / 1024 gives 1.5 KiB, and 2 << 20 = 2,097,152 = 2 × 1024² gives 2.0
        // MiB.
        assertEquals("1023 B", AppInfoBottomSheet.formatSize(1023));
        assertEquals("1.5 KiB", AppInfoBottomSheet.formatSize(1536));
        assertEquals("2.0 MiB", AppInfoBottomSheet.formatSize(2 << 20));
    }

    @Test
    public void editedTitleShowsOnHomeAndPersists() {
        install("com.example.notes", "Notes");
        // The controller is kept so this activity can be destroyed before a second home is built.
        ActivityController<ProjektLauncher> controller = Robolectric.buildActivity(ProjektLauncher.class).setup();
        ProjektLauncher home = controller.get();
        View sheet = edit(home, "Notes");
        assertTrue(sheet instanceof EditBottomSheet);
        ((EditText) sheet.findViewById(R.id.title)).setText("My notes");
        // Back closes the edit sheet; the icon found afterwards must carry the new title.
        home.onBackPressed();
        idle();
        assertNotNull(icon(home, "My notes"));

        // Destroying the activity and dropping the app state singleton make the next home load
        // from storage, so finding "My notes" there shows the title was persisted.
        controller.pause().stop().destroy();
        LauncherAppState.INSTANCE = null;
        assertNotNull(icon(home(), "My notes"));
    }

    @Test
    public void shapeBehindIconsShowsOnHomeOnceTheRowIsTurnedOn() {
        install("com.example.mail", "Mail");
        app.getSystemService(LauncherApps.class).getActivityList("com.example.mail", android.os.Process.myUserHandle())
                .get(0).getActivityInfo().icon = R.drawable.ic_google;
        ShadowPackageManager.resources.put("com.example.mail", app.getResources());
        ActivityController<ProjektLauncher> home = Robolectric.buildActivity(ProjektLauncher.class).setup();
        // One fifth in, the ic_google icon leaves the corner transparent while the shape row is
        // off.
        assertEquals(0, pixel(icon(home.get(), "Mail"), 5));
        // The home is paused and stopped while the settings screen turns on
        // pref_draw_icon_back_shape, then restarted so it picks up the change on return.
        home.pause().stop();
        SettingsTest.pref(SettingsTest.settings(), "pref_draw_icon_back_shape").performClick();
        idle();
        home.restart().resume();
        idle();
        // The same point is now opaque white, filled by the shape drawn behind the icon.
        assertEquals(0xFFFFFFFF, pixel(icon(home.get(), "Mail"), 5));
    }

    @Test
    public void appliedPackGivesMappedDatedAndClockIcons() {
        install("com.example.mail", "Mail");
        install("com.example.cal", "Cal");
        install("com.example.clock", "Clock");
        install("com.example.other", "Other");
        // The pack maps Mail to a fixed drawable, Cal to cal_<day>, and Clock to pack_clock with
        // dynamic-clock layers 0 and 1, and leaves Other unmapped. The shader copies main's alpha
        // to out and sets red to 255.
        installPack("<resources><iconback img1=\"pack_back\"/><scale factor=\"0.5\"/>"
                + "<item component=\"ComponentInfo{com.example.mail/com.example.mail.Main}\" drawable=\"pack_mail\"/>"
                + "<calendar component=\"ComponentInfo{com.example.cal/com.example.cal.Main}\" prefix=\"cal_\"/>"
                + "<item component=\"ComponentInfo{com.example.clock/com.example.clock.Main}\" drawable=\"pack_clock\"/>"
                + "<dynamic-clock drawable=\"pack_clock\" hourLayerIndex=\"0\" minuteLayerIndex=\"1\"/>"
                + "</resources>",
                "<shader><op type=\"set\" src=\"channel\" plane=\"main\" channel=\"a\" dst=\"out\" dstChannel=\"a\"/>"
                + "<op type=\"set\" src=\"constant\" value=\"255\" dst=\"out\" dstChannel=\"r\"/></shader>",
                Map.of("pack_back", R.mipmap.ic_app_default, "pack_mail", R.drawable.ic_icon_pack, "cal_" + day, R.drawable.ic_google,
                        "pack_clock", R.drawable.ic_lock));
        ProjektLauncher home = home();

        // Opens the icon pack dialog with no anchor view. Clicking its item 1 selects PACK, as the
        // preference check confirms.
        OptionsPopupView.onIconPackClicked(null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals(PACK, App.getPreferences().getString("pref_icon_pack", ""));
        // Centre pixels: Mail shows pack_mail and Cal shows today's cal_ drawable.
        assertEquals(0xFFD81B60, pixel(icon(home, "Mail"), 2));
        assertEquals(0xFF4285F4, pixel(icon(home, "Cal"), 2));
        // Unmapped: the pack's back, then its shader (out = main alpha, full red).
        assertEquals(0xFFFF0000, pixel(icon(home, "Other"), 5));
        // Applying the pack writes icons into an icons folder under the cache dir.
        assertTrue(new File(app.getCacheDir(), "icons").list().length > 0);
        // Clock's top compound drawable is a ThemedIconDrawable whose style carries
        // minuteLayerIndex 1 from the pack's dynamic-clock entry.
        ThemedIconDrawable clock = (ThemedIconDrawable) icon(home, "Clock").getCompoundDrawables()[1];
        assertEquals(1, clock.style.minuteLayerIndex);
    }

    @Test
    public void dateChangeGivesTheCalendarTheNewDaysIcon() {
        // One instant, two days: UTC-12 and UTC+14 are 26 hours apart.
        TimeZone zone = TimeZone.getDefault(), before = TimeZone.getTimeZone("Etc/GMT+12"), after = TimeZone.getTimeZone("Etc/GMT-14");
        install("com.google.android.calendar", "Calendar");
        // The calendar drawables are keyed by the day of month in each zone at this moment:
        // ic_google for the UTC-12 day and ic_icon_pack for the UTC+14 day.
        installPack("<resources><calendar component=\"ComponentInfo{com.google.android.calendar/com.google.android.calendar.Main}\""
                + " prefix=\"cal_\"/></resources>", null, Map.of("cal_" + Calendar.getInstance(before).get(Calendar.DAY_OF_MONTH),
                R.drawable.ic_google, "cal_" + Calendar.getInstance(after).get(Calendar.DAY_OF_MONTH), R.drawable.ic_icon_pack));
        App.getPreferences().edit().putString("pref_icon_pack", PACK).commit();
        try {
            // The home loads under UTC-12, so the calendar first shows the earlier day's drawable.
            TimeZone.setDefault(before);
            ProjektLauncher home = home();
            assertEquals(0xFF4285F4, pixel(icon(home, "Calendar"), 2));
            TimeZone.setDefault(after);
            // DATE_CHANGED, sent while the default zone is UTC+14, makes the calendar icon reload
            // on the worker looper. Idling the worker and then the main looper brings the new
            // bitmap to the drawer.
            app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            idle();
            assertEquals(0xFFD81B60, pixel(icon(home, "Calendar"), 2));
        } finally {
            // The JVM-wide default zone is restored even when an assertion fails, because later
            // tests share it.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void iconChosenFromThePackIsStoredForTheApp() {
        install("com.example.mail", "Mail");
        // Only mail_round resolves to a drawable; camera is missing from the map, so it gives 0.
        // The components x/y and x/z belong to no installed app.
        installPack("<resources><item component=\"x/y\" drawable=\"mail_round\"/>"
                + "<item component=\"x/z\" drawable=\"camera\"/></resources>", null, Map.of("mail_round", R.drawable.ic_icon_pack));
        ProjektLauncher home = home();
        // Before the choice, Mail's centre does not show the pack drawable.
        assertNotEquals(0xFFD81B60, pixel(icon(home, "Mail"), 2));
        edit(home, "Mail").findViewById(R.id.icon).performClick();
        // Item 1 of the edit sheet's icon popup starts the chooser for PACK.
        shadowOf(app).getLatestListPopupWindow().performItemClick(1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(PACK, chooser.getStringExtra("icon_pack_package"));

        ChooseIconActivity choose = Robolectric.buildActivity(ChooseIconActivity.class, chooser).setup().get();
        GridView icons = (GridView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        // Only one icon is listed: camera has no drawable id, so just mail_round appears.
        assertEquals(1, icons.getAdapter().getCount());
        // Picking it finishes the chooser and updates Mail's icon in the home that is still
        // running.
        icons.performItemClick(null, 0, 0);
        idle();
        assertTrue(choose.isFinishing());
        assertEquals(0xFFD81B60, pixel(icon(home, "Mail"), 2));
    }

    @Test
    public void uninstalledPackFallsBackToDefault() {
        // The stored pack is a package that was never installed.
        App.getPreferences().edit().putString("pref_icon_pack", "com.example.removed").commit();
        home();
        // On start the preference is reset to the empty string, and the handler reports the
        // default pack.
        assertEquals("", App.getPreferences().getString("pref_icon_pack", null));
        assertTrue(LauncherAppState.INSTANCE.mIconsHandler.isDefaultPack());
    }

    @Test
    public void adaptiveClockFollowsTheTimeZone() {
        String clock = AdaptiveIconFactory.ADAPTIVE_COMPONENT.getPackageName();
        // The adaptive clock's package declares hour layer 0 through its metadata. installPackage
        // returns the stored PackageInfo, so this value is what later lookups read.
        installPackage(clock).applicationInfo.metaData.putInt("com.google.android.apps.nexuslauncher.HOUR_LAYER_INDEX", 0);
        // The clock package's application icon is a two-layer LayerDrawable.
        shadowOf(pm).setApplicationIcon(clock, new LayerDrawable(new Drawable[]{new ColorDrawable(), new ColorDrawable()}));
        home();
        AdaptiveIconFactory factory = ((DynamicDrawableFactory) LauncherAppState.INSTANCE.mDrawableFactory).adaptiveIconFactory;
        // An 8x8 blank bitmap is the source. The result carries a clock and the hour layer read
        // from the metadata.
        ThemedIconDrawable icon = factory.createAdaptiveIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertNotNull(icon.clock);
        assertEquals(0, icon.style.hourLayerIndex);

        // TIMEZONE_CHANGED with a time-zone extra is handled on the worker looper, after which the
        // icon's time uses that zone.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo"), icon.time.getTimeZone());
    }
}
