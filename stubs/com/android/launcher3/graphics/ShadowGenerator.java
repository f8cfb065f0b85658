// Stand-in for Launcher3's ShadowGenerator: the scale that leaves room for an icon's shadow.
package com.android.launcher3.graphics;

import android.graphics.RectF;

public class ShadowGenerator {
    private static final float BLUR_FACTOR = 0.5f / 48, KEY_SHADOW_DISTANCE = 1f / 48;

    /** bounds: the icon's transparent margins, as fractions of its size. */
    public static float getScaleForBounds(RectF bounds) {
        float scale = 1;
        float minSide = Math.min(Math.min(bounds.left, bounds.right), bounds.top);
        if (minSide < BLUR_FACTOR) scale = (0.5f - BLUR_FACTOR) / (0.5f - minSide);
        float bottomSpace = BLUR_FACTOR + KEY_SHADOW_DISTANCE;
        if (bounds.bottom < bottomSpace) scale = Math.min(scale, (0.5f - bottomSpace) / (0.5f - bounds.bottom));
        return scale;
    }
}
