// Stand-in for Launcher3's LauncherAppTransitionManagerImpl: the animations between the home
// screen and an app it starts. Here the "window" is the launcher's own DragLayer.
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplier;

public class LauncherAppTransitionManagerImpl {
    protected final Launcher mLauncher;
    protected final View mDragLayer;
    /** The icon the last app was started from. */
    public View mOpeningView;

    public LauncherAppTransitionManagerImpl(Context context) {
        mLauncher = Launcher.getLauncher(context);
        mDragLayer = mLauncher.getDragLayer();
    }

    /** The animation played when the app started from mOpeningView closes. */
    public Animator getClosingWindowAnimators(RemoteAnimationTargetCompat[] targets) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(250);
        anim.addUpdateListener(new LauncherAppTransitionManagerImpl$9(this, 250, targets, new Matrix(),
                new SyncRtSurfaceTransactionApplier(mDragLayer)));
        return anim;
    }

    /** The bounds of the app window: the whole DragLayer. */
    protected Rect getWindowTargetBounds(RemoteAnimationTargetCompat[] targets) {
        // Ignores targets; Launcher3 derives the bounds from them and the device profile.
        return new Rect(0, 0, mDragLayer.getWidth(), mDragLayer.getHeight());
    }

    /** The icon grows from (or, toward the launcher, shrinks back to) the window bounds. */
    protected void playIconAnimators(AnimatorSet anim, View icon, Rect windowBounds, boolean toLauncher) {
        // Scales the icon itself (1080 px bounds, 135 px icon: 8x); Launcher3 animates a floating
        // copy.
        float scale = Math.max(1f, (float) windowBounds.width() / Math.max(1, icon.getWidth()));
        float from = toLauncher ? scale : 1f, to = toLauncher ? 1f : scale;
        anim.play(ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to)).setDuration(250));
    }

    /** The window fades toward (launcherClosing false: away from) the home screen. */
    protected Animator getOpeningWindowAnimators(View v, RemoteAnimationTargetCompat[] targets,
                                                 Rect windowBounds, boolean toLauncher) {
        // Ignores v, targets and windowBounds and fades the DragLayer; Launcher3 animates the
        // target windows' surfaces.
        return ObjectAnimator.ofFloat(mDragLayer, View.ALPHA, toLauncher ? 0.6f : 1f, toLauncher ? 1f : 0.6f)
                .setDuration(250);
    }
}
