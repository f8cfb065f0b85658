// Stand-in for Launcher3's DoubleShadowBubbleTextView: an icon label drawn with a key and an ambient shadow.
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;

public class DoubleShadowBubbleTextView extends BubbleTextView {
    public DoubleShadowBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class ShadowInfo {
        public final float ambientShadowBlur;
        public int ambientShadowColor;
        public final float keyShadowBlur;
        public final float keyShadowOffset;
        public int keyShadowColor;

        public ShadowInfo(Context context, AttributeSet attrs, int defStyle) {
            // attrs and defStyle are ignored: the values are fixed and scaled only by density,
            // while Launcher3 reads them from style attributes.
            float density = context.getResources().getDisplayMetrics().density;
            ambientShadowBlur = 2.5f * density;
            ambientShadowColor = 0x33000000;
            keyShadowBlur = 1f * density;
            keyShadowOffset = 0.5f * density;
            keyShadowColor = 0x66000000;
        }

        /** True when one shadow (or none) is enough: invisible shadows, or text that is not opaque. */
        public boolean skipDoubleShadow(View view) {
            int textAlpha = view instanceof TextView ? Color.alpha(((TextView) view).getCurrentTextColor()) : 255;
            if (textAlpha == 0 || (Color.alpha(keyShadowColor) == 0 && Color.alpha(ambientShadowColor) == 0)) {
                ((TextView) view).getPaint().clearShadowLayer();
                return true;
            } else if (textAlpha < 255) {
                ((TextView) view).getPaint().setShadowLayer(keyShadowBlur, 0, keyShadowOffset,
                        (keyShadowColor & 0x00FFFFFF) | (textAlpha << 24));
                return true;
            }
            return false;
        }
    }
}
