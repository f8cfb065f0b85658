package app.drawer.folder;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours of the current theme.
 */
public class ThemeColors {
    /** The colour the theme gives attr (0 if none). */
    public static int getAttrColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
