// Stand-in for Launcher3's Launcher: the home activity. It shows the workspace pages, the hotseat
// and the all-apps drawer (launcher.xml), binds the model's app list to them and starts apps. When
// the app's settings change while it is stopped, its next start recreates it with them.
package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsTransitionController;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.widget.WidgetsBottomSheet;

import java.util.List;

public class Launcher extends BaseActivity {
    /** The -1 screen (feed) beside the workspace. */
    public interface LauncherOverlay {
    }

    public interface LauncherOverlayCallbacks {
    }

    protected LauncherAppState mAppState;
    protected LauncherModel mModel;
    protected DragLayer mDragLayer;
    protected Workspace mWorkspace;
    protected Hotseat mHotseat;
    protected AllAppsContainerView mAppsView;
    protected LauncherStateManager mStateManager;
    protected final AllAppsTransitionController mAllAppsController = new AllAppsTransitionController();
    protected TapHandler mTapHandler;
    protected LauncherAppTransitionManagerImpl mAppTransitionManager;
    protected LauncherOverlay mLauncherOverlay;
    /** Gets the home screen's touches while no drawer or popup is open. */
    public View.OnTouchListener mGestureListener;
    private boolean mAppLaunched;
    private boolean mSettingsChanged;
    private final SharedPreferences.OnSharedPreferenceChangeListener mSettingsListener =
            (prefs, key) -> mSettingsChanged |= !mStarted;

    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Launcher) return (Launcher) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        // If no wrapped context is a Launcher, this stub returns the one LauncherAppState recorded
        // in onCreate, or null; Launcher3 has no such fallback.
        return LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppState = LauncherAppState.getInstance(this);
        mAppState.mLauncher = this;
        mModel = mAppState.mModel;
        mModel.initialize(this);
        mDeviceProfile = mAppState.mInvariantDeviceProfile.getDeviceProfile(this);
        mStateManager = new LauncherStateManager(this);
        mTapHandler = new TapHandler(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.launcher);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mAppsView = findViewById(R.id.apps_view);
        mWorkspace.setPageIndicator((PageIndicator) findViewById(R.id.dot_page_indicator));
        mDragLayer.setInsets(new Rect());
        mModel.reload();
        Utilities.getPrefs(this).registerOnSharedPreferenceChangeListener(mSettingsListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSettingsChanged) recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an app started here: play the closing transition.
        if (mAppLaunched && mAppTransitionManager != null) {
            // This stub plays it from onResume on the launcher's own views; in Launcher3 the
            // system runs the closing animation through remote animation targets.
            mAppTransitionManager.getClosingWindowAnimators(new com.android.systemui.shared.system.RemoteAnimationTargetCompat[0]).start();
        }
        mAppLaunched = false;
        mForceInvisible = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed: close what is open and go to the first page.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            AbstractFloatingView.closeAllOpenViews(this, isStarted());
            if (isInState(LauncherState.NORMAL)) mWorkspace.moveToDefaultScreen();
            else mStateManager.goToState(LauncherState.NORMAL);
        }
    }

    @Override
    public void onBackPressed() {
        if (AbstractFloatingView.getTopOpenView(this) != null) AbstractFloatingView.closeAllOpenViews(this, true);
        else if (!isInState(LauncherState.NORMAL)) mStateManager.goToState(LauncherState.NORMAL);
    }

    @Override
    protected void onDestroy() {
        if (mAppState.mLauncher == this) mAppState.mLauncher = null;
        Utilities.getPrefs(this).unregisterOnSharedPreferenceChangeListener(mSettingsListener);
        super.onDestroy();
    }

    /**
     * The model's app list: all of it in the drawer, the first ones in the hotseat and on the last row
     * of page 1, and the apps the model put on home in the cells above that row, then on page 2.
     */
    public void bindAllApplications(List<AppInfo> apps) {
        // Launcher3 only gives the list to the drawer and binds the home screen from its database;
        // this stub also fills the hotseat and pages from the list. With a 4-wide hotseat and a 4
        // by 5 page, drawer apps 0 to 3 go in the hotseat and 4 to 7 in the page's last row. Home
        // apps fill cells 0 to 15 of the first page, then skip to cell 20 and go on the second
        // page.
        mAppsView.getAppsStore().setApps(apps);
        List<AppInfo> sorted = mAppsView.getApps().getApps();
        CellLayout hotseat = mHotseat.getLayout();
        CellLayout page = (CellLayout) mWorkspace.getPageAt(0);
        hotseat.removeAllItems();
        for (int i = 0; i < mWorkspace.getChildCount(); i++) ((CellLayout) mWorkspace.getPageAt(i)).removeAllItems();
        int n = hotseat.getCountX();
        for (int i = 0; i < sorted.size() && i < n + page.getCountX(); i++) {
            if (i < n) hotseat.addViewToCell(icon(sorted.get(i)), i, 0);
            else page.addViewToCell(icon(sorted.get(i)), i - n, page.getCountY() - 1);
        }
        int x = page.getCountX(), size = x * page.getCountY(), cell = 0;
        for (ComponentName cn : mModel.mHomeApps) {
            for (AppInfo app : apps) {
                if (!app.componentName.equals(cn)) continue;
                if (cell == size - x) cell = size;
                if (cell < size * mWorkspace.getChildCount()) {
                    ((CellLayout) mWorkspace.getPageAt(cell / size)).addViewToCell(icon(app), cell % x, cell % size / x);
                }
                cell++;
            }
        }
    }

    private BubbleTextView icon(AppInfo app) {
        BubbleTextView icon = new BubbleTextView(this);
        icon.applyFromApplicationInfo(app);
        return icon;
    }

    public boolean startActivitySafely(View v, Intent intent) {
        try {
            if (mAppTransitionManager != null) mAppTransitionManager.mOpeningView = v;
            startActivity(intent);
            mForceInvisible = true;
            mAppLaunched = true;
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Opens the app info sheet (@layout/app_info_bottom_sheet) of info. */
    public boolean showAppInfo(ItemInfo info) {
        AbstractFloatingView.closeAllOpenViews(this, false);
        WidgetsBottomSheet sheet = (WidgetsBottomSheet) getLayoutInflater()
                .inflate(R.layout.app_info_bottom_sheet, mDragLayer, false);
        sheet.populateAndShow(info);
        return true;
    }

    /** Opens the edit sheet (@layout/edit_bottom_sheet) of info: its title and icon. */
    public boolean showEditSheet(ItemInfo info) {
        AbstractFloatingView.closeAllOpenViews(this, false);
        ((WidgetsBottomSheet) getLayoutInflater().inflate(R.layout.edit_bottom_sheet, mDragLayer, false))
                .populateAndShow(info);
        return true;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager.getState() == state;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    public TapHandler getTapHandler() {
        return mTapHandler;
    }
}
