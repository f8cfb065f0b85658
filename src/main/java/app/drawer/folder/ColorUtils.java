package app.drawer.folder;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Small colour helpers that either read from the current theme or compute per channel.
 */
public class ColorUtils {

    /**
     * The theme's primary text colour, black when the theme has none.
     */
    public static int getTextColor(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, Color.BLACK);
        // The TypedArray is recycled so it returns to the pool once its one value is read.
        a.recycle();
        return color;
    }

    /**
     * Mixes each ARGB channel as from * (1 - ratio) + to * ratio, clamped to 0..255.
     */
    public static int blendColor(int from, int to, double ratio) {
        double inverse = 1 - ratio;
        // Example: black to white at ratio 0.25 keeps alpha 255 and sets each colour channel to
        // round(255 × 0.25) = 64.
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), inverse, ratio),
                mix(Color.red(from), Color.red(to), inverse, ratio),
                mix(Color.green(from), Color.green(to), inverse, ratio),
                mix(Color.blue(from), Color.blue(to), inverse, ratio));
    }

    private static int mix(int a, int b, double inverse, double ratio) {
        // The clamp matters for a ratio outside 0..1; ratio 2, for instance, would give negative
        // or over-255 channel values.
        return (int) Math.max(0, Math.min(255, Math.round(a * inverse + b * ratio)));
    }

    /**
     * True when the boolean theme attribute is set; false when it is false or missing.
     */
    public static boolean isDarkTheme(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references; an attribute that cannot be resolved returns false
        // before data is read.
        return context.getTheme().resolveAttribute(attrRes, value, true) && value.data != 0;
    }
}
