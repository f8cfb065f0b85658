/*
 * Extends the launcher by putting its own parts in around the base lifecycle. The app filter and
 * drawable factory are set before super.onCreate; the transition manager, gesture listener and
 * overlay are set after it. The overlay service connection is bound on start and unbound on
 * destroy, and the smartspace view runs between resume and pause. Home and back presses on the
 * bare home screen go to the configured gesture actions instead of the base behaviour.
 */
package projekt.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.quickstep.TouchInteractionService;

import java.util.ArrayList;
import java.util.List;

import app.drawer.folder.GestureHandler;
import app.drawer.folder.LauncherOverlayImpl;
import app.drawer.folder.OverlayServiceConnection;
import app.drawer.folder.QuickStepHost;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.utils.CustomLauncherAppTransitionManagerImpl;
import projekt.launcher.utils.clock.DynamicDrawableFactory;
import projekt.launcher.views.smartspace.SmartspaceView;

/**
 * The home activity: the launcher with the app's app filter (hidden apps), icon factory (icon
 * packs, dynamic clocks), closing transition, home gestures and overlay connection.
 */
public class ProjektLauncher extends com.android.launcher3.Launcher {
    public final QuickStepHost quickStepHost = new QuickStepHost();
    public LauncherOverlayImpl overlay;
    public OverlayServiceConnection overlayConnection;
    /** The home gestures: the one two-finger double-tap detector and the home/back press actions. */
    public GestureHandler gestures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the launcher's first load, so hidden apps never show.
        LauncherAppState app = LauncherAppState.getInstance(this);
        app.mModel.setAppFilter(new CustomAppFilter(this));
        // Also set before super.onCreate, so the launcher's first load already sees this factory.
        app.mDrawableFactory = new DynamicDrawableFactory(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it overrides any manager set up there.
        mAppTransitionManager = new CustomLauncherAppTransitionManagerImpl(this);
        gestures = new GestureHandler(this);
        // All touches go to the one GestureHandler, so the double-tap state lives in a single
        // detector.
        mGestureListener = (v, event) -> gestures.onTouchEvent(event);
        overlay = new LauncherOverlayImpl(this);
        // The overlay reaches the host through quickStepHost, the same instance that
        // getQuickStepHost returns.
        overlay.overlayClient = quickStepHost;
        mLauncherOverlay = overlay;
        overlayConnection = new OverlayServiceConnection(this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start; the matching unbind is in onDestroy.
        overlayConnection.bind();
    }

    /** The smartspace refreshes while home is in front and drops its receivers when it leaves. */
    @Override
    protected void onResume() {
        super.onResume();
        ((SmartspaceView) findViewById(R.id.smartspace)).start();
    }

    @Override
    protected void onPause() {
        ((SmartspaceView) findViewById(R.id.smartspace)).stop();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Home pressed while the bare home screen shows (not coming back from an app, no drawer or
        // popup to close first): the home action.
        boolean onHome = Intent.ACTION_MAIN.equals(intent.getAction()) && hasWindowFocus()
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0
                && isInState(LauncherState.NORMAL) && AbstractFloatingView.getTopOpenView(this) == null;
        // onHome is computed before super handles the intent, so it reflects the screen as it was
        // when home was pressed. E.g. a press that brings the launcher back from an app has
        // BROUGHT_TO_FRONT set and triggers no action.
        super.onNewIntent(intent);
        // The home action runs only after the base handling has finished.
        if (onHome) gestures.perform("pref_home_down");
    }

    @Override
    public void onBackPressed() {
        // Back with nothing open to close: the back action.
        if (AbstractFloatingView.getTopOpenView(this) == null && isInState(LauncherState.NORMAL)) {
            // In this case the base back handling is skipped entirely.
            gestures.perform("pref_back_down");
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        overlayConnection.unbind();
        super.onDestroy();
    }

    /** Reloads the app list and the views showing it. */
    public void refresh() {
        mModel.forceReload(-1);
    }

    public QuickStepHost getQuickStepHost() {
        return quickStepHost;
    }

    /** Keys of the settings that the settings screens remove, so settings search skips them too. */
    public List<String> getHiddenPreferenceKeys() {
        // The list is built fresh on each call, so the recents check reflects the connection state
        // at that moment.
        List<String> keys = new ArrayList<>();
        keys.add("pages_promise_app");
        if (!TouchInteractionService.sConnected) keys.add("recents_fragment");
        if (!Utilities.ATLEAST_OREO) keys.add("pref_add_icon_to_home");
        return keys;
    }
}
