/*
 * A Preference that tints an image view in its row with mColor, as a color preview. setColor
 * stores the value and calls notifyChanged only when it differs, which makes onBindViewHolder
 * apply the new tint. mColor starts at 0, which as an ARGB value is fully transparent.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import projekt.launcher.R;

/**
 * A {@link Preference} that displays a color preview inside the preference row
 *
 */
public class ColorPickerPreference extends Preference {

    public int mColor;

    public ColorPickerPreference(Context context) {
        super(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row layout must contain a view with id colorPreview. The cast and the call that
        // follows assume it is present and is an ImageView.
        ImageView colorPreview = (ImageView) holder.findViewById(R.id.colorPreview);
        colorPreview.setColorFilter(mColor);
    }

    public void setColor(int value) {
        // An unchanged color skips notifyChanged().
        if (mColor != value) {
            mColor = value;
            notifyChanged();
        }
    }
}
