/*
 * Runs a restore off the UI thread. For settings, then the home screen database, then the
 * wallpaper, it restores each part whose checkbox is enabled and checked, opening that part's
 * entry of the backup archive through UiThreadHelper.openEntry. The three parts share one try, so
 * a failure stops the parts after it. Whatever happens, it then returns to the UI thread to
 * dismiss the progress dialog, refresh the launcher and close the restore screen.
 */
package common;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import android.widget.CheckBox;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.UiThreadHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.activities.backupreset.RestoreActivity;

/** Restores the parts of a backup the user left checked, then closes the restore screen. */
public class RestoreThread extends Thread {

    public final RestoreActivity activity;
    public final String filePath;

    public RestoreThread(RestoreActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // The application context is used for the file and wallpaper work, which may outlast the
        // activity.
        Context context = activity.getApplicationContext();
        try {
            if (isChosen(RestoreActivity.getSettingsCheckBox(activity))) {
                try (InputStream in = UiThreadHelper.openEntry(filePath, "projekt.launcher_preferences.xml")) {
                    // A backup without this entry skips the part silently.
                    if (in != null) restorePreferences(in, Utilities.getPrefs(context));
                }
            }
            if (isChosen(RestoreActivity.getHomescreenCheckBox(activity))) {
                try (InputStream in = UiThreadHelper.openEntry(filePath, "launcher.db")) {
                    // The entry is copied over the database file at its usual path; parent
                    // directories are created first in case they do not exist yet.
                    File db = context.getDatabasePath("launcher.db");
                    db.getParentFile().mkdirs();
                    if (in != null) try (OutputStream out = new FileOutputStream(db)) {
                        UiThreadHelper.copy(in, out::write);
                    }
                }
            }
            if (isChosen(RestoreActivity.getWallpaperCheckBox(activity))) {
                try (InputStream in = UiThreadHelper.openEntry(filePath, "wallpaper.png")) {
                    // setStream decodes the PNG entry and sets it as the system wallpaper.
                    if (in != null) WallpaperManager.getInstance(context).setStream(in);
                }
            }
        } catch (Exception e) {
            // Errors are only logged and not shown to the user; the close-down below still runs.
            Log.e(RestoreActivity.TAG, "restore failed: " + filePath, e);
        }
        // Dialog and activity calls have to run on the UI thread, hence runOnUiThread.
        activity.runOnUiThread(() -> {
            if (RestoreActivity.getProgressDialog(activity) != null) {
                RestoreActivity.getProgressDialog(activity).dismiss();
                // The dialog is cleared after dismissal, so nothing keeps a reference to a
                // dismissed dialog.
                RestoreActivity.setProgressDialog(activity, null);
            }
            App.refreshLauncher();
            activity.exitActivity();
        });
    }

    private static boolean isChosen(CheckBox box) {
        // A null or disabled box counts as unchosen, even when it is checked.
        return box != null && box.isEnabled() && box.isChecked();
    }

    /** Replaces the prefs with the entries of a SharedPreferences XML file. */
    private static void restorePreferences(InputStream in, SharedPreferences prefs) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // The prefs are cleared first, so keys missing from the backup are removed instead of
        // kept.
        SharedPreferences.Editor editor = prefs.edit().clear();
        Set<String> set = null;
        String setName = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // This is checked before the START_TAG filter because a set ends on an end tag; the
            // strings collected so far are stored under the set's name.
            if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                editor.putStringSet(setName, set);
                set = null;
            }
            if (event != XmlPullParser.START_TAG) continue;
            String name = parser.getAttributeValue(null, "name");
            String value = parser.getAttributeValue(null, "value");
            switch (parser.getName()) {
                case "string":
                    // Inside a set, string elements add members; elsewhere they are named values.
                    // nextText moves the parser to the string's end tag.
                    if (set != null) set.add(parser.nextText());
                    else editor.putString(name, parser.nextText());
                    break;
                // Numbers are parsed from the value attribute. A malformed one throws before
                // commit, so the stored prefs stay unchanged.
                case "boolean": editor.putBoolean(name, Boolean.parseBoolean(value)); break;
                case "int": editor.putInt(name, Integer.parseInt(value)); break;
                case "long": editor.putLong(name, Long.parseLong(value)); break;
                case "float": editor.putFloat(name, Float.parseFloat(value)); break;
                case "set":
                    set = new HashSet<>();
                    setName = name;
                    break;
            }
        }
        // commit writes synchronously, so the prefs are on disk before the launcher is refreshed.
        editor.commit();
    }
}
