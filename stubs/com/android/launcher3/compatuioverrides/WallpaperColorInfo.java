// Stand-in for Launcher3's WallpaperColorInfo: whether the wallpaper wants dark text, with
// listeners told when the wallpaper colours change.
package com.android.launcher3.compatuioverrides;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WallpaperColorInfo {
    public interface OnChangeListener {
        void onExtractedColorsChanged(WallpaperColorInfo wallpaperColorInfo);
    }

    private static WallpaperColorInfo sInstance;
    /**
     * Only the dark-text flag is kept here; Launcher3's WallpaperColorInfo also reports the main
     * and secondary colours and whether the wallpaper is dark.
     */
    public boolean mSupportsDarkText;
    public final List<OnChangeListener> mListeners = new ArrayList<>();

    public static synchronized WallpaperColorInfo getInstance(Context context) {
        if (sInstance == null) sInstance = new WallpaperColorInfo(context.getApplicationContext());
        return sInstance;
    }

    private WallpaperColorInfo(Context context) {
        if (Build.VERSION.SDK_INT < 27) return;
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            update(wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM));
            wm.addOnColorsChangedListener((colors, which) -> {
                if ((which & WallpaperManager.FLAG_SYSTEM) == 0) return;
                update(colors);
                for (OnChangeListener l : new ArrayList<>(mListeners)) l.onExtractedColorsChanged(this);
            }, new Handler(Looper.getMainLooper()));
        } catch (RuntimeException e) {
            // No wallpaper service: keep light text.
        }
    }

    private void update(WallpaperColors colors) {
        mSupportsDarkText = colors != null && Build.VERSION.SDK_INT >= 31
                && (colors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
    }
}
