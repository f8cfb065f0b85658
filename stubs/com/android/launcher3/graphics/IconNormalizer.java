// Stand-in for Launcher3's IconNormalizer: measures an icon's transparent margins.
package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class IconNormalizer {
    private static final int SIZE = 48;
    private static IconNormalizer sInstance;

    public static synchronized IconNormalizer getInstance(Context context) {
        if (sInstance == null) sInstance = new IconNormalizer();
        return sInstance;
    }

    /** Sets outBounds to the transparent margins (fractions of the size); the scale is 1 (no shrink). */
    public synchronized float getScale(Drawable d, RectF outBounds, Path path, boolean[] outMaskShape) {
        // outMaskShape is never set here, whereas Launcher3's getScale sets outMaskShape[0] and
        // returns a shrink scale worked out from the icon's visible area.
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, SIZE, SIZE);
        d.draw(new Canvas(b));
        int left = SIZE, top = SIZE, right = -1, bottom = -1;
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if ((b.getPixel(x, y) >>> 24) > 40) {
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
        if (outBounds != null) {
            if (right < 0) outBounds.set(0, 0, 0, 0);
            else outBounds.set((float) left / SIZE, (float) top / SIZE,
                    1 - (float) (right + 1) / SIZE, 1 - (float) (bottom + 1) / SIZE);
        }
        return 1f;
    }
}
