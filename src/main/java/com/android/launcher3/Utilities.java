/*
 * Static helpers shared across the launcher: platform version flags, the preference files, drawer
 * tab and folder storage, the pro-status checks, package lookups, and small theming and launch
 * helpers. Drawer items are stored as JSON in App's preferences through one Gson instance. Its
 * adapters write CharSequence as a plain string and each ShortcutInfo as its component string. On
 * load, each shortcut is rebuilt against the installed launcher activities. Besides that Gson
 * instance and the constants, nothing here holds state.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import app.drawer.folder.DrawerFolderInfo;
import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.utils.CustomAppFilter;

public final class Utilities {

    /**
     * Each flag is evaluated once, at class load, from SDK_INT.
     */
    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * The shared AsyncTask pool, so work posted here competes with other users of that pool.
     */
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private static final int PRO = 57895187;
    private static final String COMPANION_PACKAGE = "ninja.sesame.app.edge";

    // Drawer tabs and folders are kept as JSON; an app in them is stored as its flattened component
    // and comes back only while that launcher activity is installed.
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(CharSequence.class, (JsonSerializer<CharSequence>) (text, t, c) -> new JsonPrimitive(text.toString()))
            .registerTypeAdapter(CharSequence.class, (JsonDeserializer<CharSequence>) (json, t, c) -> json.getAsString())
            .registerTypeAdapter(ShortcutInfo.class, (JsonSerializer<ShortcutInfo>) (info, t, c) -> new JsonPrimitive(info.componentName))
            .registerTypeAdapter(ShortcutInfo.class, (JsonDeserializer<ShortcutInfo>) (json, t, c) -> toShortcut(json.getAsString()))
            .create();

    /**
     * Clamps to [lowerBound, upperBound]: (15, 0, 10) gives 10 and (-3, 0, 10) gives 0; if
     * lowerBound exceeds upperBound, the lower bound wins.
     */
    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /** True if the app the intent opens is a system app. */
    public static boolean isSystemApp(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // An explicit component names the package directly; otherwise the intent is resolved to
        // its default activity.
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        if (packageName == null) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // An intent that resolves to nothing is treated as not a system app.
            if (info == null || info.activityInfo == null) return false;
            packageName = info.activityInfo.packageName;
        }
        try {
            // Only FLAG_SYSTEM is tested, so an updated system app still counts.
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that vanished between resolving and lookup also reads as not a system app.
            return false;
        }
    }

    /** The main settings file, projekt.launcher_preferences, where the preference screens persist. */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getSharedPreferences("com.android.launcher3.device.prefs", Context.MODE_PRIVATE);
    }

    /** Purchase state written by the receipt validation. */
    public static SharedPreferences getLockedPrefs(Context context) {
        return context.getSharedPreferences("projekt.launcher_locked_preferences", Context.MODE_PRIVATE);
    }

    /** Holds the hashed token of a verified purchase. */
    public static SharedPreferences getSuperPrefs(Context context) {
        return context.getSharedPreferences("projekt.launcher_super_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call parses the stored JSON afresh, so callers get a new list they can change; changes
     * persist only through saveDrawerTabs.
     */
    public static List<DrawerFolderInfo> getDrawerTabs() {
        return loadDrawerItems("pref_drawer_tabs");
    }

    /**
     * Same as getDrawerTabs, but for the folder key.
     */
    public static List<DrawerFolderInfo> getDrawerFolders() {
        return loadDrawerItems("pref_drawer_folders");
    }

    public static void saveDrawerTabs(List<DrawerFolderInfo> tabs) {
        // apply() writes to disk asynchronously but updates the in-memory prefs at once, so an
        // immediate getDrawerTabs sees the new list.
        App.getPreferences().edit().putString("pref_drawer_tabs", GSON.toJson(tabs)).apply();
    }

    public static void saveDrawerFolders(List<DrawerFolderInfo> folders) {
        App.getPreferences().edit().putString("pref_drawer_folders", GSON.toJson(folders)).apply();
    }

    /** Gives every stored tab without an id (tabId -1) one that no other tab has. */
    public static void setupDrawerTabId() {
        List<DrawerFolderInfo> tabs = getDrawerTabs();
        int next = 0;
        // next starts past the highest id in use: with ids 0 and 3, next is 4, so two tabs without
        // ids get 4 and 5; with no tabs, or only -1 ids, it stays 0.
        for (DrawerFolderInfo tab : tabs) next = Math.max(next, tab.tabId + 1);
        boolean changed = false;
        for (DrawerFolderInfo tab : tabs) {
            if (tab.tabId < 0) {
                tab.tabId = next++;
                changed = true;
            }
        }
        // Writes only when something changed, sparing a save on every call.
        if (changed) saveDrawerTabs(tabs);
    }

    private static List<DrawerFolderInfo> loadDrawerItems(String key) {
        // A missing key parses as an empty list.
        List<DrawerFolderInfo> items = GSON.fromJson(App.getPreferences().getString(key, "[]"),
                new TypeToken<List<DrawerFolderInfo>>() {}.getType());
        // Gson yields null for stored text holding no value, such as "null"; callers still get a
        // list.
        if (items == null) return new ArrayList<>();
        // Apps no longer installed come back from toShortcut as null and are removed here, so
        // contents holds only installed apps.
        for (DrawerFolderInfo item : items) item.contents.removeAll(Collections.singleton(null));
        return items;
    }

    private static ShortcutInfo toShortcut(String flattened) {
        Context context = App.getAppContext();
        // A malformed string gives a null component, which equals no activity, so the result is
        // null.
        ComponentName component = ComponentName.unflattenFromString(flattened);
        // A linear scan over the current user's launcher activities for each stored app.
        for (LauncherActivityInfo activity : getLauncherItems(context)) {
            if (activity.getComponentName().equals(component)) {
                ShortcutInfo info = new ShortcutInfo(new AppInfo(context, activity, activity.getUser()));
                // The flag is set on every shortcut rebuilt from storage.
                info.isDrawerFolder = true;
                return info;
            }
        }
        return null;
    }

    /** The launcher activities of the current user. */
    public static List<LauncherActivityInfo> getLauncherItems(Context context) {
        // A null package lists every launcher activity of the user.
        return context.getSystemService(LauncherApps.class).getActivityList(null, Process.myUserHandle());
    }

    /** Whether the licence key app is installed. */
    public static boolean hasProApp(Context context) {
        return isInstalled(context, "projekt.launcher.launcherkey");
    }

    /**
     * PRO only when the key app answered so (LauncherKeyService stores it in App.check) or the
     * server verified a purchase (PurchaseCallback sets pref_should_be_grateful); 0 otherwise.
     */
    public static int isProApp() {
        App app = App.getInstance();
        // Before App has an instance, the answer is 0.
        if (app == null) return 0;
        // The in-memory value is checked first; the stored flag is read only when it doesn't
        // match, and a missing flag counts as false.
        if (app.check == PRO) return PRO;
        return getLockedPrefs(app).getBoolean("pref_should_be_grateful", false) ? PRO : 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, no active network, or a network that is present but not
        // connected all read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isCompanionAvailable(Context context) {
        return isInstalled(context, COMPANION_PACKAGE);
    }

    /** The companion is installed but lacks the bridge service this library binds to. */
    public static boolean isCompanionOutdated(Context context) {
        // Returns false when the companion is absent, so "outdated" only ever describes an
        // installed copy.
        if (!isCompanionAvailable(context)) return false;
        Intent bridge = new Intent().setClassName(COMPANION_PACKAGE, "ninja.sesame.lib.bridge.v1.SesameConnect");
        // Looks the service up by explicit class name; a null from resolveService means the
        // package offers no such service.
        return context.getPackageManager().resolveService(bridge, 0) == null;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is the not-installed signal.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A free user cannot use a pro-only preference: it is disabled and says why. */
    public static void setPreferencePro(Activity activity, Preference preference, boolean isPro) {
        // Pro users and null preferences are left untouched; this method never re-enables a
        // preference.
        if (preference == null || isPro) return;
        preference.setEnabled(false);
        preference.setSummary(activity.getString(R.string.pref_pro_only_summary));
    }

    /** Hides the chosen dashboard app from the drawer ("none" hides nothing). */
    public static void updateDashboard(Context context, String component) {
        Set<String> hidden = new HashSet<>();
        // The set holds at most the one chosen component, replacing any earlier choice; null,
        // empty or "none" stores an empty set.
        if (component != null && !component.isEmpty() && !"none".equals(component)) hidden.add(component);
        getPrefs(context).edit().putStringSet("all_dashboards_hide", hidden).apply();
        // The model reload makes the new hidden set take effect.
        CustomAppFilter.reloadLauncherModel(context);
    }

    public static void setSearchHintColor(SearchView searchView, int color) {
        // Tints both the collapsed search button and the in-field magnifier; an id missing from
        // this SearchView's layout is skipped.
        for (int id : new int[] {androidx.appcompat.R.id.search_mag_icon, androidx.appcompat.R.id.search_button}) {
            ImageView icon = searchView.findViewById(id);
            if (icon != null) icon.setColorFilter(color);
        }
    }

    public static void setCursorColor(EditText editText, int color) {
        // setTextCursorDrawable exists only from API 29, so older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(color);
        // The cursor is 2 dp wide, for example 6 px at density 3; the height of 1 is a minimum,
        // since the cursor is stretched to the line.
        cursor.setSize(Math.round(2 * editText.getResources().getDisplayMetrics().density), 1);
        editText.setTextCursorDrawable(cursor);
    }

    public static void themeActionBar(Activity activity, ActionBar actionBar) {
        actionBar.setElevation(0);
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColor(activity, android.R.attr.colorPrimary)));
    }

    /** Colours the system bars to match the activity's theme. */
    public static void changeActivityTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(themeColor(activity, android.R.attr.colorPrimaryDark));
        activity.getWindow().setNavigationBarColor(themeColor(activity, android.R.attr.colorBackground));
    }

    private static int themeColor(Context context, int attr) {
        // Reads one attribute from the context's theme, returning 0 (transparent) when the theme
        // lacks it; the array is recycled at once.
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    /** Copies the text of a TextView to the clipboard. */
    public static void copyTextView(View view) {
        // Views that aren't TextViews are ignored.
        if (!(view instanceof TextView)) return;
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // No label is given; getText keeps any spans as the clip's CharSequence.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) view).getText()));
    }

    /** Haptic tick for a home gesture, through the launcher window (no-op without a launcher). */
    public static void gestureHaptic() {
        LauncherAppState state = LauncherAppState.INSTANCE;
        Launcher launcher = state == null ? null : state.mLauncher;
        // getWindow() can be null before the activity is attached, so it is checked as well.
        if (launcher != null && launcher.getWindow() != null)
            launcher.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** Starts the launcher activity; if that fails (none, not a launcher activity…) runs the fallback. */
    public static void launchActivity(Context context, ComponentName component, Rect sourceBounds, Runnable fallback) {
        if (component != null) {
            try {
                // Always starts the activity as the current user's; sourceBounds is passed for the
                // launch animation and the options are null.
                context.getSystemService(LauncherApps.class)
                        .startMainActivity(component, Process.myUserHandle(), sourceBounds, null);
                // Success returns here, so the fallback runs only after a failure or with a null
                // component.
                return;
            } catch (RuntimeException ignored) {
            }
        }
        // With a null fallback, a failed launch does nothing.
        if (fallback != null) fallback.run();
    }
}
