/*
 * Fills a bottom sheet with details and actions for one launcher item: its title, package or
 * component name, installer, version, an uninstall action, a system-settings action, an edit
 * action and its icon. populateAndShow makes PackageManager lookups on the calling thread, then
 * starts PackageInfoTask on a thread pool to hash the APK and total the size of the data
 * directory. The task's results fill the fingerprint and storage rows afterwards. The task holds
 * the sheet only through a WeakReference and reaches the row fields through static getters, so
 * those fields must be assigned before the task starts. Actions that open another screen post the
 * launch 200 ms later and close the sheet at once.
 */
package projekt.launcher.views;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.PromiseAppInfo;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.widget.WidgetsBottomSheet;

import app.drawer.folder.FileHasher;
import app.drawer.folder.IconLoadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Bottom sheet showing details about an app and actions for it.
 */
public class AppInfoBottomSheet extends WidgetsBottomSheet {

    public AppInfoBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInfoBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing, so the base class's widget binding leaves this sheet's content unchanged.
     */
    @Override
    public void onWidgetsBound() {}

    /**
     * Assigned in populateAndShow and read later by PackageInfoTask.onPostExecute through the
     * static getters below.
     */
    public View fingerprintRow;
    public View storageRow;
    public TextView fingerprintSummary;
    public TextView storageSummary;

    public static View getFingerprintRow(AppInfoBottomSheet sheet) {
        return sheet.fingerprintRow;
    }

    public static View getStorageRow(AppInfoBottomSheet sheet) {
        return sheet.storageRow;
    }

    public static TextView getFingerprintSummary(AppInfoBottomSheet sheet) {
        return sheet.fingerprintSummary;
    }

    public static TextView getStorageSummary(AppInfoBottomSheet sheet) {
        return sheet.storageSummary;
    }

    @Override
    public void populateAndShow(ItemInfo itemInfo) {
        super.populateAndShow(itemInfo);
        // The item must have a non-null target component, since both the package name and the
        // optional component string come from it.
        final String packageName = itemInfo.getTargetComponent().getPackageName();
        final String component;

        SharedPreferences prefs = App.getPreferences();
        // With the preference on, the row shows the full flattened component, for example
        // "com.example/com.example.Main", instead of just "com.example". Either way, lookups use
        // only the package name.
        if (prefs.getBoolean("show_component_names_in_info", false)) {
            component = itemInfo.getTargetComponent().flattenToString();
        } else {
            component = packageName;
        }

        ImageView icon = findViewById(R.id.app_icon);
        TextView title = findViewById(R.id.title);
        TextView packageNameView = findViewById(R.id.packageName);
        View installedByRow = findViewById(R.id.installed_by);
        View versionRow = findViewById(R.id.version);
        View uninstallRow = findViewById(R.id.uninstall);
        View openInSystemSettings = findViewById(R.id.open_in_system_settings);
        TextView installedBy = installedByRow.findViewById(android.R.id.title);
        TextView installedBySummary = installedByRow.findViewById(android.R.id.summary);
        TextView version = versionRow.findViewById(android.R.id.summary);
        fingerprintRow = findViewById(R.id.fingerprint);
        fingerprintSummary = fingerprintRow.findViewById(android.R.id.summary);
        storageRow = findViewById(R.id.storage);
        storageSummary = storageRow.findViewById(android.R.id.summary);

        title.setText(itemInfo.title);
        packageNameView.setText(component);
        packageNameView.setOnClickListener(Utilities::copyTextView);

        final PackageManager pm = getContext().getPackageManager();
        String installerPackage = pm.getInstallerPackageName(packageName);
        final Intent intent = pm.getLaunchIntentForPackage(packageName);
        boolean isSystemApp = Utilities.isSystemApp(getContext(), intent);
        // An installer name that is null, empty or the literal string "null" is treated as no
        // installer, and the row falls back to a system-or-adb label.
        if (installerPackage != null
                && installerPackage.length() > 0
                && !installerPackage.equals("null")) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(installerPackage, 0);

                // Check if package is installed by itself
                if (packageName.equals(installerPackage)) {
                    // A package listed as its own installer is routed to the catch below, which
                    // hides the row just as it does for an installer that isn't installed.
                    throw new PackageManager.NameNotFoundException("You can't be installed by yourself!");
                }

                installedBySummary.setText(appInfo.loadLabel(pm));
                installedByRow.setVisibility(VISIBLE);
                // Only the Play Store installer row is clickable, and it opens the app's store
                // page. For a system app the title changes to the "updated by" text.
                if (installerPackage.equals("com.android.vending")) {
                    installedByRow.setOnClickListener( view -> {
                        try {
                            new Handler().postDelayed( () -> getContext().startActivity(new Intent().setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))), 200);
                            close(true);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    });
                    if (isSystemApp) {
                        installedBy.setText(getContext().getString(R.string.updated_by_preference_title));
                    }
                } else {
                    installedByRow.setClickable(false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                installedByRow.setVisibility(GONE);
            }
        } else {
            // With no installer recorded, a system app is labelled as installed by the system and
            // any other app as installed by adb.
            installedBySummary.setText(isSystemApp ? getContext().getString(R.string.installed_by_system) : getContext().getString(R.string.installed_by_adb));
        }

        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            // The version format string receives versionName and then versionCode; the row is
            // hidden if the package can't be found.
            version.setText(String.format(getContext().getString(R.string.version_preference_message), pInfo.versionName, pInfo.versionCode));
            versionRow.setVisibility(VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            versionRow.setVisibility(GONE);
        }

        // Only apps that are neither system apps nor updated system apps can be uninstalled
        try {
            // Shown only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set. For example,
            // an app with FLAG_SYSTEM gives a non-zero result after the mask and the row is
            // hidden.
            uninstallRow.setVisibility((pm.getApplicationInfo(packageName, 0).flags
                        & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) == 0 ? VISIBLE : GONE);
        } catch (PackageManager.NameNotFoundException e) {
            uninstallRow.setVisibility(GONE);
        }

        // Sends ACTION_DELETE with a "package:" URI for the package, and closes the sheet right
        // after starting it.
        uninstallRow.setOnClickListener(
                v -> {
                    final Intent intentUninstall = new Intent(Intent.ACTION_DELETE);
                    intentUninstall.setData(Uri.parse("package:" + packageName));
                    getContext().startActivity(intentUninstall);
                    close(true);
                });

        // Runs on the shared thread pool, because hashing the APK and walking the data directory
        // can take a while.
        new PackageInfoTask(this, packageName).executeOnExecutor(Utilities.THREAD_POOL_EXECUTOR);

        openInSystemSettings.setOnClickListener(
                v -> {
                    new Handler().postDelayed(() -> {
                        Context context = getContext();
                        LauncherAppsCompat mLauncherAppsCompat = LauncherAppsCompat.getInstance(context);
                        // An app still being installed (a PromiseAppInfo) opens its market intent.
                        // Other items are mapped by type to a component, and an item of any other
                        // type does nothing.
                        if (itemInfo instanceof PromiseAppInfo) {
                            PromiseAppInfo promiseAppInfo = (PromiseAppInfo) itemInfo;
                            final Intent marketIntent = promiseAppInfo.getMarketIntent(context);
                            context.startActivity(marketIntent);
                        } else {
                            ComponentName componentName = null;
                            if (itemInfo instanceof AppInfo) {
                                componentName = ((AppInfo) itemInfo).componentName;
                            } else if (itemInfo instanceof ShortcutInfo) {
                                componentName = itemInfo.getTargetComponent();
                            } else if (itemInfo instanceof PendingAddItemInfo) {
                                componentName = ((PendingAddItemInfo) itemInfo).componentName;
                            } else if (itemInfo instanceof LauncherAppWidgetInfo) {
                                componentName = ((LauncherAppWidgetInfo) itemInfo).providerName;
                            }
                            if (componentName != null) {
                                try {
                                    mLauncherAppsCompat.showAppDetailsForProfile(componentName, itemInfo.user, null, null);
                                } catch (SecurityException | ActivityNotFoundException e) {
                                    Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                                    Log.e("PackageManagerHelper", "Unable to launch settings", e);
                                }
                            }
                        }
                    }, 200);
                    close(true);
                });

        // The edit row opens the sheet that changes the item's title and icon.
        findViewById(R.id.edit_item).setOnClickListener(v -> mLauncher.showEditSheet(itemInfo));

        View loadingView = findViewById(R.id.loading);
        // The loading view is passed along with the icon view so the task can manage it while the
        // icon loads.
        new IconLoadTask(mLauncher, icon, loadingView, null, itemInfo).execute();
    }

    /**
     * Computes, off the UI thread, the APK's MD5 and the total bytes of the app's data directory,
     * then updates the sheet's fingerprint and storage rows on the UI thread.
     */
    private static class PackageInfoTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<AppInfoBottomSheet> sheetRef;
        public String packageName;
        public File apkFile;
        public File dataDir;
        public long dataSize;
        public String md5;

        public PackageInfoTask(AppInfoBottomSheet sheet, String packageName) {
            this.sheetRef = new WeakReference<>(sheet);
            this.packageName = packageName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // If the sheet has already been collected, nothing is computed, and onPostExecute
            // makes no change either.
            AppInfoBottomSheet sheet = this.sheetRef.get();
            if (sheet != null) {
                try {
                    ApplicationInfo info = sheet.getContext().getPackageManager().getApplicationInfo(packageName, 0);
                    apkFile = new File(info.sourceDir);
                    dataDir = new File(info.dataDir);
                    md5 = FileHasher.calculateMD5(apkFile);
                    dataSize = sizeOf(dataDir);
                } catch (PackageManager.NameNotFoundException e) {
                    // Left null: onPostExecute hides both rows on the UI thread.
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppInfoBottomSheet sheet = this.sheetRef.get();
            // apkFile stays null when the package lookup failed, and that is the signal to hide
            // both rows.
            if (sheet != null && apkFile == null) {
                getFingerprintRow(sheet).setVisibility(GONE);
                getStorageRow(sheet).setVisibility(GONE);
            } else if (sheet != null) {
                Context context = sheet.getContext();
                getFingerprintSummary(sheet).setText(md5);
                getStorageSummary(sheet).setText(
                        String.format(context.getString(R.string.storage_preference_message),
                                formatSize(apkFile.length()),
                                formatSize(dataSize)));
                // Tapping the fingerprint row copies the hash text.
                getFingerprintRow(sheet).setOnClickListener(v -> Utilities.copyTextView(getFingerprintSummary(sheet)));
                getFingerprintRow(sheet).setVisibility(VISIBLE);
                getStorageRow(sheet).setVisibility(VISIBLE);
            }
        }
    }

    /** The bytes of the files under file: a folder's own length is not its content's. */
    static long sizeOf(File file) {
        // listFiles returns null for a plain file, so its length is used; a directory sums its
        // children recursively. For example, a folder holding files of 100 and 200 bytes gives
        // 300.
        File[] files = file.listFiles();
        if (files == null) return file.length();
        long size = 0;
        for (File child : files) size += sizeOf(child);
        return size;
    }

    /**
     * Values under 1024 print as bytes, for example "1023 B". Otherwise exp is the whole power of
     * 1024 and selects the prefix letter: 1536 gives exp 1, 'K' and 1536/1024 = 1.5, so "1.5 KiB";
     * 5242880 gives exp 2, so "5.0 MiB". Locale.US keeps the decimal point a dot.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (StrictMath.log(bytes) / StrictMath.log(1024));
        String prefix = "KMGTPE".charAt(exp - 1) + "i";
        return String.format(Locale.US, "%.1f %sB", bytes / StrictMath.pow(1024, exp), prefix);
    }
}
