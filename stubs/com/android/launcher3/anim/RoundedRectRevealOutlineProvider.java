// Stand-in for Launcher3's RoundedRectRevealOutlineProvider: an outline growing from one rounded
// rect to another as progress goes from 0 to 1.
package com.android.launcher3.anim;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {
    private final float mStartRadius, mEndRadius;
    private final Rect mStartRect, mEndRect;
    /**
     * Setting this neither animates nor refreshes the outline; the view must call
     * invalidateOutline. In Launcher3, createRevealAnimator drives the progress.
     */
    public float progress;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect, Rect endRect) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mStartRect = startRect;
        mEndRect = endRect;
    }

    /** Whether the view's elevation is dropped while the reveal runs. */
    public boolean shouldRemoveElevationDuringAnimation() {
        return false;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        float p = progress;
        outline.setRoundRect(
                (int) (mStartRect.left + p * (mEndRect.left - mStartRect.left)),
                (int) (mStartRect.top + p * (mEndRect.top - mStartRect.top)),
                (int) (mStartRect.right + p * (mEndRect.right - mStartRect.right)),
                (int) (mStartRect.bottom + p * (mEndRect.bottom - mStartRect.bottom)),
                mStartRadius + p * (mEndRadius - mStartRadius));
    }
}
