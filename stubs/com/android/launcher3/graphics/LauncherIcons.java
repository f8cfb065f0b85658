// Stand-in for Launcher3's LauncherIcons: turns drawables into icon bitmaps of the launcher's size.
package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;

import com.android.launcher3.LauncherAppState;

public class LauncherIcons {
    private final Context mContext;
    private final int mIconSize;
    private int mWrapperBackgroundColor = 0xFFFFFFFF;

    private LauncherIcons(Context context) {
        mContext = context;
        mIconSize = Math.round(LauncherAppState.getIDP(context).iconSize
                * context.getResources().getDisplayMetrics().density);
    }

    public static LauncherIcons obtain(Context context) {
        return new LauncherIcons(context);
    }

    /**
     * Does nothing here, since obtain always makes a new instance; Launcher3 keeps instances in a
     * pool that obtain takes from and recycle returns to.
     */
    public void recycle() {
    }

    public void setWrapperBackgroundColor(int color) {
        mWrapperBackgroundColor = color;
    }

    public Bitmap createIconBitmap(Drawable icon, Context context) {
        return createIconBitmap(icon, 1f, false);
    }

    /** Draws icon centred at scale into a square bitmap of the icon size. */
    public Bitmap createIconBitmap(Drawable icon, float scale, boolean shadow) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        if (icon == null) return bitmap;
        int inset = Math.round(mIconSize * (1 - scale) / 2);
        icon.setBounds(inset, inset, mIconSize - inset, mIconSize - inset);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A legacy icon wrapped in an adaptive icon on the wrapper background colour. */
    public Drawable normalizeAndWrapToAdaptiveIcon(Drawable icon, int iconAppTargetSdk, RectF outIconBounds,
                                                   float[] outScale, boolean wrap) {
        if (outScale != null) outScale[0] = 1f;
        if (!wrap || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || icon instanceof AdaptiveIconDrawable) return icon;
        return new AdaptiveIconDrawable(new ColorDrawable(mWrapperBackgroundColor), new InsetDrawable(icon, 0.25f));
    }

    /** A round mask of the folder/hidden item; the icon is drawn on it, smaller, when showMaskIcon. */
    public Bitmap createFolderMaskIcon(Bitmap icon, boolean onDesktop, boolean showMaskIcon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(onDesktop ? 0x99FFFFFF : 0x66000000);
        canvas.drawCircle(mIconSize / 2f, mIconSize / 2f, mIconSize / 2f, paint);
        if (showMaskIcon && icon != null) {
            float inset = mIconSize * 0.2f;
            canvas.drawBitmap(icon, null, new RectF(inset, inset, mIconSize - inset, mIconSize - inset), paint);
        }
        return bitmap;
    }
}
