/*
 * Shows a restore screen for one backup file and lets the user start the restore. onCreate
 * resolves the backup path from the "file_path" extra or the intent's data URI, titles the custom
 * toolbar with the file name, and starts BackupLoadTask. That task shows a progress dialog,
 * enables each checkbox only if the backup holds the matching entry, and loads the preview image.
 * It rejects the backup when none of the three entries is found. The progressDialog field is
 * shared: the apply button does nothing while it is non-null, so a restore can't start until
 * loading has finished and cleared it.
 */
package projekt.launcher.activities.backupreset;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.UiThreadHelper;

import common.ThemeHelper;
import common.RestoreThread;
import common.BaseToolbarActivity;
import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;

public class RestoreActivity extends BaseToolbarActivity {

    public static final String TAG = "RestoreActivity";

    public String filePath;
    public ImageView previewImage;
    public CheckBox wallpaperCheckBox;
    public CheckBox settingsCheckBox;
    public CheckBox homescreenCheckBox;
    public ProgressDialog progressDialog;

    public String getFileName(String filePath) {
        try {
            // The IOException is thrown and caught right here only to send strings that are not
            // existing files, such as content URIs, to the URI branch.
            if (!new File(filePath).exists()) {
                throw new IOException("Could not find path, or was passed an invalid URI");
            }
            return new File(filePath).getName();
        } catch (IOException exception) {
            Uri uri = Uri.parse(filePath);
            if (uri == null || uri.getLastPathSegment() == null) {
                return "";
            }
            return uri.getLastPathSegment();
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeHelper(this).apply();
        postponeEnterTransition();
        setContentView(R.layout.restore_activity);
        // A path passed as an extra wins; the intent's data URI is used only when the extra is
        // absent.
        filePath = getIntent().getStringExtra("file_path");
        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().toString();
            // Opened .backup URIs are remembered in the data preferences under
            // "added_restore_files". The set is copied before adding because the set returned by
            // getStringSet must not be modified in place. Adding a URI that is already stored
            // leaves the set unchanged.
            if (filePath.endsWith(".backup")) {
                SharedPreferences prefs = App.getDataPreferences();
                Set<String> addedBackups = prefs.getStringSet("added_restore_files", new HashSet<>());
                Set<String> replacement = new HashSet<>(addedBackups);
                replacement.add(filePath);
                prefs.edit().putStringSet("added_restore_files", replacement).apply();
            }
        }
        final View view = getLayoutInflater().inflate(R.layout.profile_toolbar, null, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utilities.themeActionBar(this, actionBar);
            String backupName = getFileName(filePath);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            View actionBarView = actionBar.getCustomView();
            View backButton = actionBarView.findViewById(R.id.back);
            TextView title = actionBarView.findViewById(R.id.title);
            backButton.setOnClickListener(v -> onBackPressed());
            // replace removes every ".backup" occurrence, so "home.backup" is shown as "home".
            title.setText(backupName.replace(".backup", ""));
        }
        previewImage = findViewById(R.id.preview_image);
        wallpaperCheckBox = findViewById(R.id.checkbox_wallpaper);
        settingsCheckBox = findViewById(R.id.checkbox_settings);
        homescreenCheckBox = findViewById(R.id.checkbox_homescreen);
        findViewById(R.id.backup_apply).setOnClickListener(v -> {
            // This is also true while BackupLoadTask's loading dialog is up, because onPreExecute
            // stores that dialog in the same field. Taps are ignored until onPostExecute clears
            // it, and after the first tap the restore dialog keeps further taps from starting a
            // second RestoreThread.
            if (progressDialog != null) return;
            progressDialog = ProgressDialog.show(
                    RestoreActivity.this, null,
                    getString(R.string.restore_loading), true, false);
            new RestoreThread(RestoreActivity.this, filePath).start();
        });
        // onPostExecute of this task calls startPostponedEnterTransition, which pairs with
        // postponeEnterTransition above, but only when it finds the dialog still set.
        new BackupLoadTask(this, filePath).execute();
        Utilities.changeActivityTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitActivity();
        }
        return true;
    }

    /**
     * Any pause, including leaving for another app, calls exitActivity, just as the back key and
     * the home item do.
     */
    @Override
    public void onPause() {
        super.onPause();
        exitActivity();
    }

    /**
     * Holds the activity through a WeakReference so the running task does not keep it alive. Each
     * stage checks the reference and skips its work once the activity is gone.
     */
    private static class BackupLoadTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<RestoreActivity> activityRef;
        public String filePath;

        public BackupLoadTask(RestoreActivity activity, String filePath) {
            this.activityRef = new WeakReference<>(activity);
            this.filePath = filePath;
        }

        @Override
        public void onPreExecute() {
            RestoreActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressDialog = ProgressDialog.show(
                        activity, null,
                        activity.getString(R.string.backgrounded_dialog_loading), true, false);
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            RestoreActivity activity = activityRef.get();
            if (activity != null) {
                // Each flag stays false unless its check completes. An IOException part-way makes
                // them all false, so the archive is rejected below.
                boolean hasPreferences = false;
                boolean hasWallpaper = false;
                boolean hasDB = false;
                try {
                    // Each check runs on the background thread. The results are copied into final
                    // locals because the UI-thread lambdas below can capture only effectively
                    // final variables.
                    hasWallpaper = UiThreadHelper.containsFile(filePath, "wallpaper.png");
                    hasPreferences = UiThreadHelper.containsFile(filePath, "projekt.launcher_preferences.xml");
                    hasDB = UiThreadHelper.containsFile(filePath, "launcher.db");
                    boolean finalHasWallpaper = hasWallpaper;
                    boolean finalHasPreferences = hasPreferences;
                    boolean finalHasDB = hasDB;
                    activity.runOnUiThread(() -> {
                        getWallpaperCheckBox(activity).setEnabled(finalHasWallpaper);
                        getSettingsCheckBox(activity).setEnabled(finalHasPreferences);
                        getHomescreenCheckBox(activity).setEnabled(finalHasDB);
                    });
                    // When loadBitmap returns null, the no_image_available drawable is shown
                    // instead of a preview.
                    Bitmap bmp = UiThreadHelper.loadBitmap(filePath, "preview.png");
                    activity.runOnUiThread(() -> {
                        if (bmp == null) {
                            getPreviewImage(activity).setImageResource(R.drawable.no_image_available);
                        } else {
                            getPreviewImage(activity).setImageBitmap(bmp);
                        }
                    });
                } catch (IOException e) {
                    hasWallpaper = hasPreferences = hasDB = false;
                }
                // Example: a backup with only launcher.db still passes, with just the homescreen
                // box enabled. A backup with none of the three, or one whose checks threw an
                // IOException, shows the invalid toast and exits.
                if (!(hasWallpaper || hasPreferences || hasDB)) {
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, R.string.backup_reset_restore_invalid, Toast.LENGTH_LONG).show();
                        activity.exitActivity();
                    });
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            RestoreActivity activity = activityRef.get();
            // Clearing the field lets the apply button accept taps, and only then is the postponed
            // enter transition released. If the field was already null, the transition is not
            // started here.
            if (activity != null && getProgressDialog(activity) != null) {
                getProgressDialog(activity).dismiss();
                setProgressDialog(activity, null);
                activity.startPostponedEnterTransition();
            }
        }
    }

    /**
     * Static accessors let the nested task reach the activity's fields; this setter returns the
     * dialog it stores.
     */
    public static ProgressDialog setProgressDialog(RestoreActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

    public static CheckBox getWallpaperCheckBox(RestoreActivity activity) {
        return activity.wallpaperCheckBox;
    }

    public static CheckBox getSettingsCheckBox(RestoreActivity activity) {
        return activity.settingsCheckBox;
    }

    public static CheckBox getHomescreenCheckBox(RestoreActivity activity) {
        return activity.homescreenCheckBox;
    }

    public static ProgressDialog getProgressDialog(RestoreActivity activity) {
        return activity.progressDialog;
    }

    public static ImageView getPreviewImage(RestoreActivity activity) {
        return activity.previewImage;
    }
}
