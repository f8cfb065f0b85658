/*
 * Reads colors from the system wallpaper and from theme attributes; the theme's accent is the
 * fallback when no wallpaper colors are available.
 */
package support;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

/**
 * Colors taken from the wallpaper and the current theme.
 */
public class ColorHelper {

    /**
     * The wallpaper's primary color (API 27+), else the theme's accent color.
     */
    public static int getWallpaperColor(Context context) {
        // WallpaperColors exist from API 27 on; below that, or when the manager returns null, the
        // theme accent is used.
        if (Build.VERSION.SDK_INT >= 27) {
            android.app.WallpaperColors colors = WallpaperManager.getInstance(context)
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors != null) {
                return colors.getPrimaryColor().toArgb();
            }
        }
        return getThemeColor(context, android.R.attr.colorAccent);
    }

    public static int getThemeColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[] {attr});
        // Gives 0 (transparent black) when the theme does not define the attribute; the TypedArray
        // is recycled because such arrays are pooled.
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
