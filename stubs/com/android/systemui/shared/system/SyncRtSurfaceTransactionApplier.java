// Stand-in for SystemUI's SyncRtSurfaceTransactionApplier: applies a transform to the animated
// surface in step with the frame of view. Here the surface is view itself.
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.view.View;

public class SyncRtSurfaceTransactionApplier {
    private final View mTargetView;

    public SyncRtSurfaceTransactionApplier(View targetView) {
        mTargetView = targetView;
    }

    /** Applies matrix's scale and alpha to the target. */
    public void applyParams(Matrix matrix, float alpha) {
        // Only scale and alpha are kept; SystemUI sets the whole matrix on a surface.
        float[] v = new float[9];
        matrix.getValues(v);
        mTargetView.setScaleX(v[Matrix.MSCALE_X]);
        mTargetView.setScaleY(v[Matrix.MSCALE_Y]);
        mTargetView.setAlpha(alpha);
    }
}
