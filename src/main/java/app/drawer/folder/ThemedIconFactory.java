/*
 * Builds ThemedIconDrawable instances. createThemedIcon mutates the clock drawable and gives each
 * icon its own Calendar. ThemedIconStyle says which layers move and from what baseline. The
 * factory holds no state, so one instance can serve every icon.
 */
package app.drawer.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

/**
 * Makes clock icons from an icon pack's layered clock drawable.
 */
public class ThemedIconFactory {

    public ThemedIconFactory(Context context) {
        // Nothing is read from the context: every icon only needs its own drawable and clock.
    }

    /**
     * A null foreground gives the plain icon bitmap.
     */
    public ThemedIconDrawable createThemedIcon(Bitmap icon, Drawable foreground, ThemedIconStyle style) {
        // mutate() gives this icon its own drawable state, so setting hand levels doesn't affect
        // other drawables loaded from the same resource. The fresh Calendar keeps each icon's time
        // reads apart.
        return new ThemedIconDrawable(icon, foreground == null ? null : foreground.mutate(), style,
                Calendar.getInstance());
    }

    /**
     * Which layers of the clock drawable are the hands (-1 = none), and the time the drawable
     * shows at level 0.
     */
    public static class ThemedIconStyle {
        /**
         * Indices into the layered drawable; any index outside its layer count is skipped at draw
         * time.
         */
        public final int hourLayerIndex, minuteLayerIndex, secondLayerIndex;
        /**
         * The baseline subtracted from the current time: for a dial showing 10:10:00 at level 0,
         * these are 10, 10 and 0, with the hour on Calendar.HOUR's 0–11 scale.
         */
        public final int defaultHour, defaultMinute, defaultSecond;

        public ThemedIconStyle(int hourLayerIndex, int minuteLayerIndex, int secondLayerIndex,
                               int defaultHour, int defaultMinute, int defaultSecond) {
            this.hourLayerIndex = hourLayerIndex;
            this.minuteLayerIndex = minuteLayerIndex;
            this.secondLayerIndex = secondLayerIndex;
            this.defaultHour = defaultHour;
            this.defaultMinute = defaultMinute;
            this.defaultSecond = defaultSecond;
        }
    }
}
