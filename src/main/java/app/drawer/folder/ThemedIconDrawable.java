/*
 * Given both a style and a clock drawable, it draws the clock instead of the bitmap. Each draw
 * reads the wall-clock time into the shared Calendar and sets a level on each hand layer. It then
 * draws the clock at this drawable's bounds and schedules its own invalidation at the next whole
 * second or minute. That invalidation triggers the next draw, so the ticking continues only while
 * something keeps drawing it.
 */
package app.drawer.folder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.Utilities;

import java.util.Calendar;

/**
 * A clock icon: draws the clock drawable with its hand layers set to the current time, and
 * redraws itself every second (every minute without a second hand). Without a clock drawable it
 * is the plain icon bitmap.
 */
public class ThemedIconDrawable extends FastBitmapDrawable {
    public final Drawable clock;
    public final LayerDrawable layers;
    public final ThemedIconFactory.ThemedIconStyle style;
    public final Calendar time;
    /**
     * A single Runnable instance, so unscheduleSelf can remove the earlier tick before a new one
     * is posted.
     */
    private final Runnable tick = this::invalidateSelf;

    public ThemedIconDrawable(Bitmap icon, Drawable clock, ThemedIconFactory.ThemedIconStyle style, Calendar time) {
        super(icon, 0);
        // Without a style there are no layer indices, so the clock is dropped and the bitmap is
        // drawn.
        this.clock = style == null ? null : clock;
        this.style = style;
        this.time = time;
        // The hands are the layers of the drawable itself, or of an adaptive icon's foreground.
        Drawable hands = Utilities.ATLEAST_OREO && clock instanceof AdaptiveIconDrawable
                ? ((AdaptiveIconDrawable) clock).getForeground() : clock;
        // A clock that isn't layered leaves layers null, so setLevel does nothing and the clock is
        // drawn unchanged.
        layers = hands instanceof LayerDrawable ? (LayerDrawable) hands : null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (clock == null) {
            super.draw(canvas);
            return;
        }
        time.setTimeInMillis(System.currentTimeMillis());
        // HOUR runs 0–11, matching the 12-hour arithmetic below; adding 12 or 60 before the modulo
        // keeps each level non-negative when the current value is below the default.
        int hour = time.get(Calendar.HOUR), minute = time.get(Calendar.MINUTE);
        // Levels as Launcher3's clock icons expect them: the drawable shows its default time at 0.
        setLevel(style.hourLayerIndex, (hour + 12 - style.defaultHour) % 12 * 60 + minute);
        // Worked at 3:20:45 with defaults 10:10:00: the hour level is (3+12-10)%12*60+20 = 320,
        // the minute level is (20+60-10)%60+3*60 = 190, and the second level is 45*10 = 450.
        setLevel(style.minuteLayerIndex, (minute + 60 - style.defaultMinute) % 60 + hour * 60);
        setLevel(style.secondLayerIndex, (time.get(Calendar.SECOND) + 60 - style.defaultSecond) % 60 * 10);
        // Bounds are copied on every draw, so the clock follows any resize of this drawable.
        clock.setBounds(getBounds());
        clock.draw(canvas);

        // With no second hand (index below 0), a redraw once a minute is enough.
        long period = style.secondLayerIndex < 0 ? 60000 : 1000;
        // Removing the pending tick first keeps one tick queued however often draw runs.
        unscheduleSelf(tick);
        // Targets the next boundary: at 12:00:00.300 with a period of 1000, currentTimeMillis %
        // 1000 is 300, so the tick fires 700 ms later on the uptime clock.
        scheduleSelf(tick, SystemClock.uptimeMillis() + period - System.currentTimeMillis() % period);
    }

    private void setLevel(int index, int level) {
        // Out-of-range indices, including -1 for a missing hand, are ignored.
        if (layers != null && index >= 0 && index < layers.getNumberOfLayers()) {
            layers.getDrawable(index).setLevel(level);
        }
    }
}
