/*
 * Connects the launcher to an external search and shortcut service through a bound Android
 * service, and offers static helpers that query it for apps, deep-link shortcuts, quick search and
 * suggestions. State lives in static fields. connect() binds a BridgeConnection, whose
 * onServiceConnected stores the binder proxy in bridge, and isConnected() simply tests bridge !=
 * null. The search, shortcut and notify helpers check that and IntegrationState.integrationEnabled
 * before touching the bridge. connect() also registers a LauncherCallback that forwards package
 * and shortcut changes: shortcut pushes run as ShortcutRefresher tasks on a single-thread executor
 * and suggestions as SearchTask on a pool. Failures go to UiThreadHelper.handleThrowable instead
 * of propagating, so callers get empty, partial or default results.
 */
package app.drawer.folder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.SuggestOnComplete;
import ninja.sesame.lib.bridge.v1.access.IntegrationActivity;

/**
 * All state is static, so one bridge connection and one set of flags serve every caller in the
 * process.
 */
public class SesameIntegration {

    /**
     * Counter stamped into each SearchResults.iter by search(). getAndIncrement keeps ids distinct
     * across threads: the first search gets 0, the next 1.
     */
    public static AtomicInteger searchCounter = new AtomicInteger(0);
    /**
     * Binder proxy set in BridgeConnection.onServiceConnected and cleared on disconnect, binding
     * death or null binding. Its presence is all that isConnected() reports. Code making several
     * calls copies it into a local first, so a concurrent clear cannot null it mid-use.
     */
    public static SesameConnect bridge = null;
    /**
     * The registered LauncherApps callback. connect() unregisters any previous instance before
     * registering a new one, so repeated connects do not leave several callbacks receiving events.
     * It holds an application context.
     */
    @SuppressLint("StaticFieldLeak")
    public static LauncherCallback launcherCallback;
    /**
     * The ServiceConnection passed to bindService. disconnect() needs this same instance both to
     * unbind and to reach its listener.
     */
    public static BridgeConnection connection = null;
    /**
     * Serializes ShortcutRefresher runs, so shortcut pushes to the bridge happen one at a time in
     * submission order.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Up to six SearchTask suggestion calls can run at once here, on threads made by
     * NamedThreadFactory.
     */
    public static ExecutorService searchExecutor = Executors.newFixedThreadPool(6, new NamedThreadFactory());

    /**
     * Puts an immutable PendingIntent that wraps this same intent under the "packageAuth" extra; a
     * receiver can read the creator package from a PendingIntent. If building it fails, the intent
     * is returned without the extra.
     */
    public static Intent withPackageAuth(Context launchContext, Intent launchIntent) {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(launchContext.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            launchIntent.putExtra("packageAuth", pendingIntent);
        } catch (Throwable fail) {
            UiThreadHelper.handleThrowable(fail);
        }
        return launchIntent;
    }


    /**
     * Requests "appComponent" shortcuts with a null search term, at most maxCount of them. It
     * returns an empty list when not connected, when integration is off, or when the bridge call
     * throws.
     */
    public static List<SesameShortcut> getAppShortcuts(int maxCount) {
        List<SesameShortcut> appShortcutResults = new ArrayList<>();
        if (SesameIntegration.isConnected() && IntegrationState.integrationEnabled) {
            try {
                String[] shortcutFields = new String[] {"appComponent"};
                appShortcutResults = SesameIntegration.bridge.getShortcuts(null, maxCount, shortcutFields);
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }
        return appShortcutResults;
    }


    /**
     * Deep links and contacts are always requested. needTempDeeplinks adds "tempDeepLink" to the
     * requested kinds, and the same empty-list fallbacks as getAppShortcuts apply.
     */
    public static List<SesameShortcut> getShortcuts(String searchTerm, boolean needTempDeeplinks, int maxCount) {
        List<SesameShortcut> deepLinkResults = new ArrayList<>();
        if (SesameIntegration.isConnected() && IntegrationState.integrationEnabled) {
            try {
                String[] shortcutFields;
                if (needTempDeeplinks) {
                    shortcutFields = new String[] {"deepLink", "tempDeepLink", "contact"};
                } else {
                    shortcutFields = new String[] {"deepLink", "contact"};
                }
                deepLinkResults = SesameIntegration.bridge.getShortcuts(searchTerm, maxCount, shortcutFields);
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }
        return deepLinkResults;
    }


    /**
     * Fills apps, shortcuts and quick-search results synchronously and starts suggestions
     * asynchronously. SearchTask later adds suggestions to this same SearchResults object and
     * passes it to suggestOnComplete. searchTerm must be non-null, since it is trimmed before any
     * try block. A negative limit means unlimited and zero turns that category off.
     */
    public static SearchResults search(String searchTerm, int maxAppResults, int maxShortcutResults, boolean doQuickSearch, SuggestOnComplete suggestOnComplete, int maxSuggestResults) {
        SearchResults searchResults = new SearchResults();
        // Each call takes a fresh iteration number, so results of overlapping searches can be told
        // apart.
        searchResults.iter = searchCounter.getAndIncrement();
        // Trimmed before storing, so "  foo " is both queried and reported as "foo". A term made
        // only of spaces becomes empty and returns early below.
        searchTerm = searchTerm.trim();
        searchResults.queryTerm = searchTerm;

        // -1 becomes Integer.MAX_VALUE, while 0 stays 0 and disables that category in the checks
        // below.
        if (maxAppResults < 0) {
            maxAppResults = Integer.MAX_VALUE;
        }

        if (maxShortcutResults < 0) {
            maxShortcutResults = Integer.MAX_VALUE;
        }

        if (maxSuggestResults < 0) {
            maxSuggestResults = Integer.MAX_VALUE;
        }

        // When not connected or disabled, the results hold only iter and queryTerm.
        if (isConnected() && IntegrationState.integrationEnabled) {
            if (TextUtils.isEmpty(searchTerm)) {
                return searchResults;
            }

            boolean noAppSearch = maxAppResults == 0;
            boolean noShortcutSearch = maxShortcutResults == 0;
            boolean noQuickSearch = !doQuickSearch;
            boolean noSuggestSearch = suggestOnComplete == null || maxSuggestResults == 0;
            // Returns early only when every category is off. For example: maxAppResults=0,
            // maxShortcutResults=0, doQuickSearch=false and a null callback.
            boolean noSearch = noAppSearch && noShortcutSearch && noQuickSearch && noSuggestSearch;
            if (noSearch) {
                return searchResults;
            }

            // One try covers all the bridge calls. A throw in an earlier query skips the later
            // ones, and whatever was already added is still returned.
            try {
                String[] appFields = new String[] {"appComponent"};
                // Searches always include temporary deep links, unlike getShortcuts where they
                // are optional.
                String[] shortcutFields = new String[] {"deepLink", "tempDeepLink", "contact"};
                if (maxAppResults > 0) {
                    searchResults.appResults.addAll(bridge.queryShortcuts(searchTerm, maxAppResults, appFields));
                }
                if (maxShortcutResults > 0) {
                    searchResults.shortcutResults.addAll(bridge.queryShortcuts(searchTerm, maxShortcutResults, shortcutFields));
                }
                if (doQuickSearch) {
                    searchResults.quickSearchResults.addAll(bridge.quickSearch(searchTerm));
                }
                // SearchTask fills searchResults.suggestions on a pool thread, so the returned
                // object can gain suggestions after this method returns.
                if (suggestOnComplete != null && maxSuggestResults > 0) {
                    new SearchTask(searchResults, suggestOnComplete, maxSuggestResults).executeOnExecutor(searchExecutor);
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }
        return searchResults;
    }


    /**
     * Tears down in order: unbind the service, clear bridge, notify the listener, drop the
     * connection, then unregister the LauncherApps callback. The unbind has its own try, so a
     * failed unbind still lets the state be cleared.
     */
    public static void disconnect(Context context) {
        try {
            Context ctx = context.getApplicationContext();

            try {
                ctx.unbindService(connection);
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
            // Cleared after unbinding and before the listener hears of it, so a listener that
            // calls isConnected() already sees false.
            SesameIntegration.bridge = null;

            if (SesameIntegration.connection != null) {
                if (SesameIntegration.connection.listener != null) {
                    SesameIntegration.connection.listener.onDisconnect();
                }
            }
            SesameIntegration.connection = null;

            // With no LauncherApps service or no registered callback there is nothing further to
            // undo.
            LauncherApps launcherApps = (LauncherApps) ctx.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps == null) {
                return;
            }

            if (launcherCallback == null) {
                return;
            }

            try {
                launcherApps.unregisterCallback(launcherCallback);
            } catch (Throwable e) {
                // Do nothing
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * Stores the three ints as one comma-separated string in the order overlap, y, x. For example,
     * overlap=10, y=200, x=0 is saved as "10,200,0" under "customIntegrationDialogParams".
     */
    public static void setCustomDialogParams(Context context, int overlap, int y, int x) {
        try {
            String value = Integer.toString(overlap) + "," + Integer.toString(y) + "," + Integer.toString(x);
            UiThreadHelper.putString(context, "customIntegrationDialogParams", value);
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * "system" and an empty name are both turned into null before storing and sending, so the
     * three inputs are treated alike.
     */
    public static void setIconPack(Context context, String iconPackPkg) {
        try {
            if (TextUtils.equals(iconPackPkg, "system") || TextUtils.isEmpty(iconPackPkg)) {
                iconPackPkg = null;
            }
            // The value is saved whether or not the bridge is reachable. The bridge is told only
            // when connected and enabled.
            UiThreadHelper.putString(context, "iconPackPkg", iconPackPkg);
            if (isConnected() && IntegrationState.integrationEnabled) {
                bridge.setIconPack(iconPackPkg);
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * Sets the icon authority and the enabled flag, then runs three steps, each in its own try so
     * one failing does not stop the rest. The steps are: start a blank activity in the companion
     * package, bind the bridge service, and re-register the LauncherApps callback. Binding
     * completes later in BridgeConnection; only an immediate bindService failure is reported here.
     */
    public static void connect(Context context, SesameInitOnComplete deferredInit) {
        try {
        Context connectCtx = context.getApplicationContext();

        // Derived from this app's package: a package a.b gives a.b followed by the fixed
        // ".sesame-lib.icons" suffix.
        IntegrationContract.iconAuthority = connectCtx.getPackageName() + ".sesame-lib.icons";

        // Loaded before binding, so the flag checks in onServiceConnected see the stored switch.
        IntegrationState.integrationEnabled = readIntegrationEnabled(connectCtx);

        try {
            // FLAG_ACTIVITY_NEW_TASK is required because connectCtx is an application context, not
            // an Activity.
            Intent blankAct = new Intent("com.teslacoilsw.BLANK_ACTIVITY");
            blankAct.setPackage("ninja.sesame.app.edge");
            blankAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            connectCtx.startActivity(blankAct);
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }

        try {
            // Each call replaces the field with a new connection, so a later disconnect() unbinds
            // only the newest one.
            SesameIntegration.connection = new BridgeConnection(connectCtx, deferredInit);
            ComponentName servCompName = new ComponentName("ninja.sesame.app.edge", "ninja.sesame.lib.bridge.v1.SesameConnect");
            Intent servIntent = new Intent().setComponent(servCompName);
            // BIND_AUTO_CREATE lets the system start the service if it is not running. A false
            // result means no binding was made at all, so deferredInit hears of it at once.
            boolean servConnected = connectCtx.bindService(servIntent, SesameIntegration.connection, Context.BIND_AUTO_CREATE);
            if (!servConnected) {
                if (deferredInit != null) {
                    deferredInit.onDisconnect();
                }
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }

        try {
            LauncherApps launcherApps = (LauncherApps) connectCtx.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps != null) {
                // Removing the old callback first keeps repeated connect() calls, including the
                // delayed reconnects from BridgeConnection, from stacking callbacks.
                if (launcherCallback != null) {
                    try {
                        launcherApps.unregisterCallback(launcherCallback);
                    } catch (Throwable e) {
                        // Do nothing
                    }
                }
                launcherCallback = new LauncherCallback(connectCtx);
                launcherApps.registerCallback(launcherCallback);
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
        } catch (Throwable connectErr) {
            UiThreadHelper.handleThrowable(connectErr);
        }
    }


    /**
     * Saves the switch, updates the in-memory flag, then starts IntegrationActivity with the
     * ENABLE_INTEGRATION action, this package's name and the new value.
     */
    public static void setIntegrationEnabled(Context context, boolean enable) {
        try {
        UiThreadHelper.putBoolean(context, "isIntegrationEnabled", enable);
        IntegrationState.integrationEnabled = enable;
        Intent integrationIntent = new Intent(context, IntegrationActivity.class);
        integrationIntent.setAction("ninja.sesame.app.action.ENABLE_INTEGRATION");
        integrationIntent.putExtra("package", context.getPackageName());
        integrationIntent.putExtra("isIntegrationEnabled", enable);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            integrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(integrationIntent);
        } catch (Throwable e2) {
            UiThreadHelper.handleThrowable(e2);
        }
    }


    /**
     * Connected means only that a proxy is held; it does not prove the remote process is alive.
     * Bridge calls can therefore still throw, and each caller catches them.
     */
    public static boolean isConnected() {
        try {
            return bridge != null;
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
        return false;
    }


    /**
     * Returns null when the call fails, including when no bridge is held.
     */
    public static String getBridgeVersion() {
        try {
            return bridge.getVersion();
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
        return null;
    }


    /**
     * A null or empty shortcutPkg makes ShortcutRefresher query shortcuts of every package. Runs
     * queue on singleExecutor.
     */
    public static void refreshShortcuts(Context context, String shortcutPkg) {
        if (SesameIntegration.isConnected() && IntegrationState.integrationEnabled) {
            new ShortcutRefresher(context, shortcutPkg).executeOnExecutor(singleExecutor);
        }
    }


    /**
     * Combines the stored switch with the answer from the content provider, which is queried only
     * when the stored switch is on. Stored off gives false without a query. Stored on and provider
     * on gives true. Stored on and provider off gives false and also writes false, so both agree
     * afterwards.
     */
    public static boolean syncIntegrationState(Context context) {
        try {
            boolean localEnabled = readIntegrationEnabled(context);
            boolean appEnabled = localEnabled && queryIntegrationEnabled(context);
            boolean integrationEnabled = localEnabled && appEnabled;
            IntegrationState.integrationEnabled = localEnabled;
            if (localEnabled && !appEnabled) {
                UiThreadHelper.putBoolean(context, "isIntegrationEnabled", false);
                IntegrationState.integrationEnabled = false;
            }
            return integrationEnabled;
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
        return false;
    }


    /**
     * Lets the bridge know that integration data changed; this is skipped when disconnected or
     * disabled.
     */
    public static void notifyIntegrationChanged() {
        try {
            if (isConnected() && IntegrationState.integrationEnabled) {
                bridge.notifyChanged();
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * NEW_TASK is always added, so any context, not only an Activity, can be passed.
     */
    public static void confirmIntegration(Context context) {
        try {
            Intent intent = new Intent(context, IntegrationActivity.class);
            intent.setAction("ninja.sesame.lib.bridge.v1.action.CONFIRM_INTEGRATION");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * Fetches the component-name list by calling the bridge's binder directly with transaction
     * code 5. It then replaces IntegrationState.componentNames with that list.
     */
    public static void loadComponentNames() {
        try {
            if (isConnected() && IntegrationState.integrationEnabled) {
                // Copied so a disconnect on another thread between the check and the transaction
                // cannot null the reference used here.
                SesameConnect localBridge = bridge;
                if (localBridge == null) {
                    return;
                }

                System.nanoTime();

                // Raw binder call: transaction 5 returns the list of component names
                List<String> data;
                // Follows the AIDL parcel convention: write the interface token first, and call
                // readException() on the reply to rethrow any remote exception before reading the
                // payload. Both parcels come from the pool and are recycled in finally, even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("ninja.sesame.lib.bridge.v1.ISesameConnect");
                    ((SesameConnect.Stub.Proxy) localBridge).remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    data = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                System.nanoTime();

                // Cleared only after the transaction returned, so a failed transaction leaves the
                // previous list in place.
                IntegrationState.componentNames.clear();
                IntegrationState.componentNames.addAll(data);
            }
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        }
    }


    /**
     * Defaults to true when nothing is stored, so integration starts enabled.
     */
    public static boolean readIntegrationEnabled(Context context) {
        return UiThreadHelper.getBoolean(context, "isIntegrationEnabled", true);
    }


    /**
     * Builds but does not start the intent for the configuration screen. NEW_TASK is preset so a
     * non-Activity context can start it.
     */
    public static Intent getConfigIntent() {
        return new Intent("ninja.sesame.app.action.CONFIG_INTEGRATION").setPackage("ninja.sesame.app.edge").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }


    /**
     * Queries the content provider with this package as the "package" parameter and reads only the
     * first row. It returns true only when that row's package matches ours and its "enabled" value
     * passes Boolean.parseBoolean, which is case-insensitive ("TRUE" counts; null or anything else
     * does not). A null cursor, no rows, a mismatched package or any exception all give false.
     */
    public static boolean queryIntegrationEnabled(Context context) {
        Cursor queryResult = null;
        try {
            String packageName = context.getPackageName();
            Uri params = IntegrationContract.contentUri.buildUpon().appendQueryParameter("package", packageName).build();
            queryResult = context.getContentResolver().query(params, null, null, null, null);

            if (queryResult == null) {
                return false;
            }

            boolean canUse = false;
            if (queryResult.moveToNext()) {
                String resultPkg = queryResult.getString(queryResult.getColumnIndex("package"));
                if (TextUtils.equals(packageName, resultPkg)) {
                    String usesAppStr = queryResult.getString(queryResult.getColumnIndex("enabled"));
                    canUse = Boolean.parseBoolean(usesAppStr);
                } else {
                    UiThreadHelper.logError("FrontendImpl: ERROR: Sesame returned unexpected integration package: ctxPkg=%s, resultPkg=%s",
                            packageName, new Object[] {resultPkg});
                }
            }

            return canUse;
        } catch (Throwable e) {
            UiThreadHelper.handleThrowable(e);
        } finally {
            // Closes the cursor on every path, including the early return for a missing row and
            // the exception path.
            if (queryResult != null && !queryResult.isClosed()) {
                try {
                    queryResult.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return false;
    }


    /**
     * Returns the same field isConnected() tests, so the result may be null.
     */
    public static SesameConnect getBridge() {
        return SesameIntegration.bridge;
    }


    /**
     * Receives bind results for connect(). On connection it publishes the proxy and runs setup; on
     * loss it clears bridge and, in two of the cases, schedules a reconnect with the same
     * listener.
     */
    static class BridgeConnection implements ServiceConnection {

        public final Context context;
        public final SesameInitOnComplete listener;

        public BridgeConnection(Context appContext, SesameInitOnComplete onComplete) {
            // Kept as an application context, which the later unbindService and reconnect calls
            // use.
            this.context = appContext.getApplicationContext();
            this.listener = onComplete;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                // AIDL asInterface returns null for a null binder; that case is handled below.
                SesameIntegration.bridge = SesameConnect.Stub.asInterface(binder);
                // Setup runs only when a listener was supplied. Connections started with a null
                // listener, like those from LauncherCallback, still set bridge but skip the enable
                // read, the shortcut refresh and the name loading.
                if (listener != null) {
                    if (SesameIntegration.bridge != null) {
                        // Re-read before the calls below because refreshShortcuts and
                        // loadComponentNames both do nothing while the flag is false.
                        IntegrationState.integrationEnabled = readIntegrationEnabled(context);
                        listener.onConnect();
                        // A null package pushes the shortcuts of every package.
                        refreshShortcuts(context, null);
                        loadComponentNames();
                    } else {
                        listener.onDisconnect();
                    }
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * The service went away. Unbind and clear bridge; after 4 seconds on the main thread,
         * notify the listener and call connect() again with the same listener, which creates a
         * fresh BridgeConnection.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) {
            }
            try {
                SesameIntegration.bridge = null;
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (BridgeConnection.this.listener != null) {
                                    BridgeConnection.this.listener.onDisconnect();
                                }
                                SesameIntegration.connect(context, BridgeConnection.this.listener);
                            }
                        }
                        , 4000);
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * Same recovery as onServiceDisconnected, but with an 8-second delay.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) {
            }
            try {
                SesameIntegration.bridge = null;
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (BridgeConnection.this.listener != null) {
                                    BridgeConnection.this.listener.onDisconnect();
                                }
                                SesameIntegration.connect(context, BridgeConnection.this.listener);
                            }
                        }
                        , 8000);
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * The service returned a null binder. Unbind and clear bridge, with no reconnect and no
         * listener callback.
         */
        @Override
        public void onNullBinding(ComponentName name) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) {
            }
            try {
                SesameIntegration.bridge = null;
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }
    }


    /**
     * Forwards LauncherApps package and shortcut events to the bridge and starts a connect when
     * the companion package becomes present. Each forward first checks the connection and the
     * enabled flag.
     */
    static class LauncherCallback extends LauncherApps.Callback {

        public final Context context;

        public LauncherCallback(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * A shortcut change for pkg queues a refresh of that package only; refreshShortcuts skips
         * it when disconnected or disabled.
         */
        @Override
        public void onShortcutsChanged(String pkg, List<ShortcutInfo> list, UserHandle user) {
            refreshShortcuts(context, pkg);
        }

        /**
         * Installing the companion package starts a connect at once, with no listener. connect()
         * only begins binding, so bridge stays null until onServiceConnected runs.
         */
        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            try {
                if (TextUtils.equals(packageName, "ninja.sesame.app.edge")) {
                    if (!isConnected()) {
                        connect(context, null);
                    }
                }
                if (isConnected() && IntegrationState.integrationEnabled && bridge != null) {
                    bridge.notifyPackageChanged(packageName);
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            try {
                if (isConnected() && IntegrationState.integrationEnabled && bridge != null) {
                    bridge.notifyPackageChanged(packageName);
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * A change to the companion package starts a connect only after 16 seconds, unlike
         * onPackageAdded and onPackagesAvailable, which connect at once.
         */
        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            try {
                if (TextUtils.equals(packageName, "ninja.sesame.app.edge")) {
                    if (!isConnected()) {
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        connect(context, null);
                                    }
                                }
                                , 16000);
                    }
                }
                if (isConnected() && IntegrationState.integrationEnabled && bridge != null) {
                    bridge.notifyPackageChanged(packageName);
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * packages can hold several names. The companion package among them triggers a connect,
         * and each name is forwarded separately through a local copy of bridge.
         */
        @Override
        public void onPackagesAvailable(String[] packages, UserHandle user, boolean replacing) {
            try {
                List<String> packageNames = Arrays.asList(packages);
                if (packageNames.contains("ninja.sesame.app.edge")) {
                    if (!isConnected()) {
                        connect(context, null);
                    }
                }
                SesameConnect localBridge = bridge;
                if (isConnected() && IntegrationState.integrationEnabled && localBridge != null) {
                    for (String appPkg : packages) {
                        localBridge.notifyPackageChanged(appPkg);
                    }
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }

        /**
         * Mirrors onPackagesAvailable without the reconnect step.
         */
        @Override
        public void onPackagesUnavailable(String[] packages, UserHandle user, boolean replacing) {
            try {
                SesameConnect localBridge = bridge;
                if (isConnected() && IntegrationState.integrationEnabled && localBridge != null) {
                    for (String appPkg : packages) {
                        localBridge.notifyPackageChanged(appPkg);
                    }
                }
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
        }
    }


    /**
     * Collects launcher shortcuts through LauncherApps and sends them, with icon and intent URI
     * arrays, to the bridge in one Bundle.
     */
    private static class ShortcutRefresher extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak")
        public final Context context;
        public final String packageName;

        public ShortcutRefresher(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public Void doInBackground(Void... param) {
            // LauncherApps.ShortcutQuery and getShortcuts need API 25 (N_MR1). On older versions
            // the task does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                try {
                    SesameConnect localBridge = SesameIntegration.bridge;
                    // Checked again on the worker thread because the connection or the switch may
                    // have changed since the task was queued.
                    if (!isConnected() || !IntegrationState.integrationEnabled || localBridge == null) {
                        return null;
                    }

                    LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                    // Matches dynamic, pinned and manifest shortcuts. Without setPackage the query
                    // spans every package.
                    query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                    if (!TextUtils.isEmpty(packageName)) {
                        query.setPackage(packageName);
                    }

                    LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                    // Only the current user's shortcuts are queried. The platform lets only a
                    // launcher with shortcut host access call this; otherwise it throws, and the
                    // catch below takes that.
                    List<ShortcutInfo> shortcutInfos = launcherApps.getShortcuts(query, android.os.Process.myUserHandle());
                    if (shortcutInfos == null) {
                        return null;
                    }

                    // Both URI helpers receive this same array, and all three arrays travel
                    // together in one Bundle.
                    ShortcutInfo[] supportedShortcuts = shortcutInfos.toArray(new ShortcutInfo[0]);
                    String[] icons = UiThreadHelper.getShortcutIconUris(context, supportedShortcuts, packageName);
                    String[] intents = UiThreadHelper.getShortcutIntentUris(context, supportedShortcuts);
                    // If either URI array is missing, nothing is sent to the bridge.
                    if (icons == null || intents == null) {
                        return null;
                    }

                    Bundle extras = new Bundle();
                    extras.putParcelableArray("shortcuts", supportedShortcuts);
                    extras.putStringArray("icons", icons);
                    extras.putStringArray("intents", intents);
                    // packageName may be null here, in which case the bundle covers every
                    // package's shortcuts.
                    localBridge.setAppShortcuts(packageName, extras);
                } catch (Throwable e) {
                    UiThreadHelper.handleThrowable(e);
                }
            }
            return null;
        }
    }


    /**
     * Fetches suggestions for results.queryTerm on searchExecutor, then hands the same results
     * object to the listener on the main thread through AsyncTask's onPostExecute.
     */
    private static class SearchTask extends AsyncTask<Void, Void, Void> {

        public final SearchResults results;
        public final SuggestOnComplete listener;
        public final int limit;

        public SearchTask(SearchResults results, SuggestOnComplete listener, int limit) {
            this.results = results;
            this.listener = listener;
            // Negative means unlimited, the same rule search() applies.
            this.limit = limit < 0 ? Integer.MAX_VALUE : limit;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                if (limit == 0) {
                    return null;
                }
                // Rechecked because the bridge may have dropped between search() and the task
                // starting. A skip still leads to onPostExecute, with no suggestions added.
                if (!isConnected() || !IntegrationState.integrationEnabled) {
                    return null;
                }
                results.suggestions.addAll(getBridge().suggest(results.queryTerm, limit));
            } catch (Throwable e) {
                UiThreadHelper.handleThrowable(e);
            }
            return null;
        }

        /**
         * Runs after doInBackground whether suggestions were added, skipped or failed, so each
         * started task produces one callback.
         */
        @Override
        public void onPostExecute(Void param) {
            try {
                this.listener.onComplete(results);
            } catch (Throwable failure) {
                UiThreadHelper.handleThrowable(failure);
            }
        }
    }
}
