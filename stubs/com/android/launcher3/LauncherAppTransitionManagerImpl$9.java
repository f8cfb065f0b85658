// Stand-in for Launcher3's default closing-window update listener (anonymous class $9 there): as
// the animation runs, the home screen scales from 90 % and fades in over the closing app.
package com.android.launcher3;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplier;

public class LauncherAppTransitionManagerImpl$9 implements ValueAnimator.AnimatorUpdateListener {
    private final LauncherAppTransitionManagerImpl mManager;
    private final int mDuration;
    private final RemoteAnimationTargetCompat[] mTargets;
    private final Matrix mMatrix;
    private final SyncRtSurfaceTransactionApplier mApplier;

    public LauncherAppTransitionManagerImpl$9(LauncherAppTransitionManagerImpl manager, int duration,
            RemoteAnimationTargetCompat[] targets, Matrix matrix, SyncRtSurfaceTransactionApplier applier) {
        mManager = manager;
        mDuration = duration;
        mTargets = targets;
        mMatrix = matrix;
        mApplier = applier;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float p = animation.getAnimatedFraction();
        float scale = 0.9f + 0.1f * p;
        mMatrix.setScale(scale, scale);
        // Launcher3's listener sets surface params for each remote target; this one ignores
        // mTargets and mDuration.
        mApplier.applyParams(mMatrix, p);
    }
}
