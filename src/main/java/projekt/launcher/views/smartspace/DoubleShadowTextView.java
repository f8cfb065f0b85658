/*
 * Draws text with two shadows by rendering it twice, first with the ambient shadow and then with
 * the key shadow, both read from a ShadowInfo built from the view's attributes. A preference can
 * switch this to a single ordinary draw that uses the shadow layer set up in the constructor.
 */
package projekt.launcher.views.smartspace;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.launcher3.views.DoubleShadowBubbleTextView;

import projekt.launcher.App;

public class DoubleShadowTextView extends TextView {

    public final DoubleShadowBubbleTextView.ShadowInfo shadowInfo;

    public DoubleShadowTextView(Context context) {
        this(context, null, 0);
    }

    public DoubleShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleShadowTextView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        shadowInfo = new DoubleShadowBubbleTextView.ShadowInfo(context, attrs, defStyle);
        // The view-wide shadow radius is the larger of key blur plus key offset and ambient blur,
        // in the key color, so one shadow covers the reach of both; the single-draw path in onDraw
        // shows this shadow.
        setShadowLayer(
                Math.max(shadowInfo.keyShadowBlur + shadowInfo.keyShadowOffset,
                        shadowInfo.ambientShadowBlur), 0, 0, shadowInfo.keyShadowColor);

    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean skipDoubleShadow = shadowInfo.skipDoubleShadow(this);

        // The result of skipDoubleShadow is only the default for a missing preference: a stored
        // true always gives the single draw and a stored false always gives the double draw.
        if (App.getPreferences().getBoolean("pref_smartspace_text_shadow", skipDoubleShadow)) {
            super.onDraw(canvas);
        } else {
            TextPaint paint = getPaint();
            // Each pass changes the shared TextPaint before calling super.onDraw, so the key
            // shadow set below stays on the paint after the draw.
            paint.setShadowLayer(shadowInfo.ambientShadowBlur, 0, 0, shadowInfo.ambientShadowColor);
            super.onDraw(canvas);

            paint = getPaint();
            paint.setShadowLayer(shadowInfo.keyShadowBlur, 0, shadowInfo.keyShadowOffset,
                    shadowInfo.keyShadowColor);
            super.onDraw(canvas);
        }
    }
}
