/*
 * Replaces the closing-window animation that runs when an app returns to the home screen. If a
 * view was recorded at launch, that view is still on the workspace, the launcher is
 * force-invisible, the "pref_animate_return_to_home" preference is on and the view is not a folder
 * icon, then icon animators and window animators play together. In every other case a 250 ms value
 * animator runs, driven by the base class's default closing update listener.
 */
package projekt.launcher.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppTransitionManagerImpl;
import com.android.launcher3.LauncherAppTransitionManagerImpl$9;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.FolderIcon;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplier;

import projekt.launcher.App;

public class CustomLauncherAppTransitionManagerImpl extends LauncherAppTransitionManagerImpl {

    public final boolean animateReturnToHome;
    public final Launcher mLauncher;

    public CustomLauncherAppTransitionManagerImpl(Context context) {
        super(context);
        mLauncher = Launcher.getLauncher(context);
        // Read once, in the constructor, so a change to the preference applies only to instances
        // created afterwards. The default is true.
        animateReturnToHome = App.getPreferences().getBoolean("pref_animate_return_to_home", true);
    }

    @Override
    public Animator getClosingWindowAnimators(RemoteAnimationTargetCompat[] targets) {
        if (mOpeningView != null) {
            final Workspace workspace = mLauncher.getWorkspace();
            final View view = workspace.getViewForTag(mOpeningView.getTag());
            // Cleared before the decision is made, so a recorded view is used by at most one
            // closing animation, even when the fallback runs.
            mOpeningView = null;

            // Folder icons and views no longer on the workspace (a null result for the tag) fall
            // back to the plain animation.
            final boolean animateIcon = mLauncher.isForceInvisible()
                    && animateReturnToHome
                    && view != null && !(view instanceof FolderIcon);
            if (animateIcon) {
                final AnimatorSet anim = new AnimatorSet();

                // The same target bounds go to both the icon and the window animators, so the two
                // stay aligned.
                Rect bounds = getWindowTargetBounds(targets);

                playIconAnimators(anim, view, bounds, true);

                // Play window animator at same time.
                anim.play(getOpeningWindowAnimators(view, targets, bounds, true));
                return anim;
            }
        }

        final SyncRtSurfaceTransactionApplier applier = new SyncRtSurfaceTransactionApplier(mDragLayer);
        final Matrix matrix = new Matrix();
        final ValueAnimator appAnimator = ValueAnimator.ofFloat(0, 1);
        // The fallback duration is fixed at 250 ms, and the same value is handed to the update
        // listener.
        final int appDuration = 250;

        appAnimator.setDuration(appDuration);
        // Reuse the base class's default closing window update listener
        appAnimator.addUpdateListener(new LauncherAppTransitionManagerImpl$9(this, appDuration, targets, matrix, applier));

        return appAnimator;
    }
}
