/*
 * Exercises the restore screen for a backup zip: which of the wallpaper, settings and home-screen
 * parts it offers, its preview, its rejection of unusable files, and applying a backup. holdLoads
 * queues every AsyncTask in loads, so the file inspection only runs when a test drains that list.
 * open drains it and idles the main looper. The apply test drains it by hand so it can click Apply
 * while the file is still loading. backup() builds the zips in the cache dir, with entries named
 * after the parts the screen looks for.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.android.launcher3.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import projekt.launcher.activities.backupreset.RestoreActivity;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * Written for every .xml entry: a string, a boolean and an int, so the restore is checked for
     * all three value types.
     */
    private static final String PREFS = "<map><string name=\"pref_launcher_theme\">black_theme</string>"
            + "<boolean name=\"pref_smartspace\" value=\"true\" /><int name=\"pref_grid\" value=\"5\" /></map>";
    /**
     * AsyncTasks queued by holdLoads, run only when a test drains this list.
     */
    private final List<Runnable> loads = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void holdLoads() {
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
    }

    /** A backup zip with the given entry names; the .png entries are real PNGs, the others hold text. */
    private File backup(String name, String... entries) throws Exception {
        // Files are named in the cache dir, so a later call with the same name overwrites the
        // earlier file.
        File file = new File(app.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                if (entry.endsWith(".png")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A blank 4x4 bitmap compressed to PNG, so image entries decode as real images
                    // for the preview and the wallpaper.
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    zip.write(png.toByteArray());
                } else zip.write((entry.endsWith(".xml") ? PREFS : "data").getBytes("UTF-8"));
            }
        }
        return file;
    }

    /** Opens the restore screen and lets the backup inspection run. */
    private RestoreActivity open(Intent intent) {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        // Runs the held inspection task; idling then delivers its result to the activity.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RestoreActivity openPath(File file) {
        return open(new Intent(app, RestoreActivity.class).putExtra("file_path", file.getPath()));
    }

    @Test
    public void openedByUri_allPartsEnabled_previewShown_rememberedAndTitled() throws Exception {
        // All three parts plus preview.png are present, so every checkbox is enabled and the
        // preview is the decoded image.
        File file = backup("home.backup", "wallpaper.png", "projekt.launcher_preferences.xml", "launcher.db", "preview.png");
        String uri = Uri.fromFile(file).toString();
        // Opened through ACTION_VIEW on a file URI rather than through the file_path extra.
        RestoreActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        assertTrue(RestoreActivity.getWallpaperCheckBox(activity).isEnabled());
        assertTrue(RestoreActivity.getSettingsCheckBox(activity).isEnabled());
        assertTrue(RestoreActivity.getHomescreenCheckBox(activity).isEnabled());
        assertTrue(activity.previewImage.getDrawable() instanceof BitmapDrawable);
        assertNull(RestoreActivity.getProgressDialog(activity));
        // The URI is remembered in added_restore_files, and the title is the file name without
        // .backup, "home" here.
        assertTrue(App.getDataPreferences().getStringSet("added_restore_files", null).contains(uri));
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("home", title.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void someParts_onlyTheirBoxesEnabled_placeholderPreview() throws Exception {
        // Only launcher.db is present, so just the home-screen box is enabled. With no
        // preview.png, the placeholder no_image_available is shown.
        RestoreActivity activity = openPath(backup("part.backup", "launcher.db"));
        assertFalse(RestoreActivity.getWallpaperCheckBox(activity).isEnabled());
        assertFalse(RestoreActivity.getSettingsCheckBox(activity).isEnabled());
        assertTrue(RestoreActivity.getHomescreenCheckBox(activity).isEnabled());
        assertEquals(R.drawable.no_image_available, shadowOf(activity.previewImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noParts_orMissingFile_invalidToastAndClosed() throws Exception {
        // A zip with no known entry and a path that does not exist both end in the invalid toast
        // and a finishing activity.
        for (File file : new File[] {backup("empty.backup", "notes.txt"), new File(app.getCacheDir(), "gone.backup")}) {
            RestoreActivity activity = openPath(file);
            assertEquals(app.getString(R.string.backup_reset_restore_invalid), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // The toast is reset so the second file's check cannot pass on the first file's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void apply_waitsForLoad_thenRestoresPreferencesAndCloses() throws Exception {
        // A current value and an extra key "old" show that the restore replaces all preferences
        // rather than merging them.
        Utilities.getPrefs(app).edit().putString("pref_launcher_theme", "light_theme").putBoolean("old", true).commit();
        File file = backup("prefs.backup", "projekt.launcher_preferences.xml", "launcher.db", "wallpaper.png");
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class,
                new Intent().putExtra("file_path", file.getPath())).setup().get();
        activity.findViewById(R.id.backup_apply).performClick(); // still loading: ignored
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The click made while loading changed nothing.
        assertEquals("light_theme", Utilities.getPrefs(app).getString("pref_launcher_theme", null));

        activity.findViewById(R.id.backup_apply).performClick();
        assertNotNull(RestoreActivity.getProgressDialog(activity));
        // The restore completes outside the idled looper, so this loop sleeps 10 ms and idles
        // again, for at most 5 s, until the activity finishes.
        for (long end = System.currentTimeMillis() + 5000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Afterwards the preferences hold only what PREFS holds, launcher.db is in the databases
        // folder, and the wallpaper PNG is set as the system wallpaper.
        assertEquals("black_theme", Utilities.getPrefs(app).getString("pref_launcher_theme", null));
        assertTrue(Utilities.getPrefs(app).getBoolean("pref_smartspace", false));
        assertEquals(5, Utilities.getPrefs(app).getInt("pref_grid", 0));
        assertFalse(Utilities.getPrefs(app).contains("old"));
        assertTrue(app.getDatabasePath("launcher.db").exists());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
