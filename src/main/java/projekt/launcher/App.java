/*
 * The process-wide Application that holds the launcher's shared state: a weak self-reference
 * behind static getters, cached preference files, the PurchaseManager and the licence check
 * values. onCreate sets things up in order. It creates the PurchaseManager and its listener,
 * connects Sesame, registers the package and connectivity receivers, loads the preferences,
 * applies night mode from the saved theme, and finally posts the billing connection. Most static
 * accessors call instance.get() without a null check, so they assume the App object exists.
 */
package projekt.launcher;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import app.drawer.folder.CrashHandler;
import app.drawer.folder.SesameIntegration;
import app.drawer.folder.ConnectivityReceiver;
import app.drawer.folder.PackageChangeReceiver;
import app.drawer.folder.ComponentListener;
import app.drawer.folder.ProjektCallback;
import app.drawer.folder.PurchaseManager;
import app.drawer.folder.RefreshOnConnectRunnable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;

import projekt.launcher.providers.LauncherKeyService;
import projekt.launcher.utils.services.ProjektAccessibilityService;

public class App extends Application {

    /**
     * Assigned in the constructor, so it is set before onCreate and before any static getter can
     * be reached.
     */
    public static WeakReference<App> instance;
    public static final Map<String, Boolean> flagCache = new HashMap<>();
    public static final Set<CountDownTimer> timers = new HashSet<>();
    public static final Set<SesameInitOnComplete> initCallbacks = new HashSet<>();
    /**
     * Set only by updateKeyService when there is no pro app and no network. Nothing in this class
     * resets it, and while it is true the key service is never started.
     */
    public static boolean offline = false;

    public PurchaseManager appComponent;
    public final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    /**
     * Starts equal to the constant that updateKeyService compares against, so the key service is
     * not started until updateCheckValue changes it.
     */
    public int checkValue = 57895187;
    /** The licence key app's answer, stored only by LauncherKeyService (0 until it answers). */
    public int check;
    public SharedPreferences prefs;
    public SharedPreferences lockedPrefs;
    public ProjektAccessibilityService accessibilityService;

    public App() {
        instance = new WeakReference<>(this);
    }

    public static PurchaseManager componentOf(App app) {
        return app.appComponent;
    }

    public static App getInstance() {
        return instance.get();
    }

    public static App get() {
        return getInstance();
    }

    /**
     * Returns null instead of throwing when the static field or its referent is missing, because
     * the NullPointerException is caught.
     */
    public static Context getAppContext() {
        try { return instance.get().getApplicationContext(); }
        catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Fills the lockedPrefs field lazily. Any NullPointerException, including the one thrown on
     * purpose below, falls back to LauncherAppState's context, and that result is not cached.
     */
    public static SharedPreferences getLockedPreferences() {
        try {
            if (instance.get() == null)
                throw new NullPointerException("Invalid state for launcher application class");
            if (instance.get().lockedPrefs == null) {
                instance.get().lockedPrefs = Utilities.getLockedPrefs(instance.get());
            }
            return instance.get().lockedPrefs;
        } catch (NullPointerException e) {
            return Utilities.getLockedPrefs(LauncherAppState.INSTANCE.mContext);
        }
    }

    /**
     * Without the pro app, it marks the app offline when there is no network, otherwise it
     * refreshes the launcher. With the pro app, it only restarts LauncherKeyService when
     * checkValue has changed from its initial constant and offline is false. For example, a fresh
     * App with checkValue 57895187 does nothing in the pro branch.
     */
    public void updateKeyService() {
        if (!Utilities.hasProApp(getApplicationContext())) {
            if (!Utilities.isOnline(this)) {
                offline = true;
            } else {
                refreshLauncher();
            }
        } else {
            if (getCheckValue() != 57895187 && !offline) {
                try {
                    App app = instance.get();
                    if (app == null)
                        throw new NullPointerException("Invalid state for launcher application class");
                    Intent intent = new Intent(app, LauncherKeyService.class);
                    try {
                        // The service is stopped first so each call gives a fresh start. A failure
                        // to stop is ignored so the start still runs.
                        app.stopService(intent);
                    } catch (Exception ignored) {
                    }
                    // From Oreo on, starting a service in the background needs
                    // startForegroundService.
                    if (Utilities.ATLEAST_OREO) {
                        app.startForegroundService(intent);
                    } else {
                        app.startService(intent);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when there is no LauncherAppState or no launcher. The cast assumes the launcher
     * is a ProjektLauncher.
     */
    public static void refreshLauncher() {
        LauncherAppState appState = LauncherAppState.INSTANCE;
        if (appState != null) {
            Launcher launcher = appState.mLauncher;
            if (launcher != null) {
                ((ProjektLauncher) launcher).refresh();
            }
        }
    }

    public void updateCheckValue(int value) {
        checkValue = value;
    }

    public int getCheckValue() {
        return checkValue;
    }

    /** Set up Projekt when the app launches. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be created before componentOf(this) on the next line, which only reads this field.
        appComponent = new PurchaseManager(this);
        ComponentListener componentListener = new ComponentListener(this);
        componentOf(this).registerListener(componentListener);

        // Forget Sesame init callbacks from earlier
        initCallbacks.clear();
        // connect to Sesame with a ProjektCallback
        SesameIntegration.connect(this, new ProjektCallback(this));

        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so the filter needs this scheme to match them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        registerReceiver(new ConnectivityReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The constructor has already run, so instance.get() is this object. Both preference files
        // are cached here for the static getters.
        prefs = Utilities.getPrefs(instance.get());
        lockedPrefs = Utilities.getLockedPrefs(instance.get());
        // A missing setting defaults to transparent_theme, which gives night mode. Any unknown
        // value leaves the night mode unchanged.
        String theme = prefs.getString("pref_launcher_theme", "transparent_theme");
        switch (theme) {
            case "dark_theme":
            case "black_theme":
            case "transparent_theme":
                try {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } catch (Exception e) {
                    Log.e("Launcher-App", "your device is trash, we suggest you buy a new one", e);
                }
                break;
            case "light_theme":
                try {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } catch (Exception e) {
                    Log.e("Launcher-App", "your device is trash, we suggest you buy a new one", e);
                }
        }

        final int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The crash handler is installed only when write-storage permission is already granted at
        // startup.
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED)
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // Once started, check the purchases with the billing service (a verified one makes the user pro)
        new Handler().post(() -> appComponent.startConnection(new RefreshOnConnectRunnable(appComponent)));
    }

    /**
     * Throws NullPointerException if the weak reference has been cleared, unlike getAppContext.
     */
    public static PurchaseManager getComponent() {
        return instance.get().appComponent;
    }

    /**
     * Fills prefs lazily like getLockedPreferences but has no fallback context.
     */
    public static SharedPreferences getPreferences() {
        App app = instance.get();
        if (app.prefs == null) app.prefs = Utilities.getPrefs(app);
        return app.prefs;
    }

    public static SharedPreferences getPrefs() {
        return getPreferences();
    }

    /** Small data file of the app (e.g. the backup files already restored), apart from the settings. */
    public static SharedPreferences getDataPreferences() {
        // Opened through the framework on every call rather than kept in a field.
        return instance.get().getSharedPreferences("projekt.launcher_data", MODE_PRIVATE);
    }

    public static SharedPreferences getSuperPreferences() {
        return Utilities.getSuperPrefs(instance.get());
    }

}
