/*
 * A Preference whose checked flag only controls whether its widget frame is shown. setChecked
 * stores the flag and calls notifyChanged so the row is bound again, and onBindViewHolder then
 * shows the frame when checked and sets it to GONE otherwise. The flag is held only in memory and
 * starts false.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

/**
 * A {@link Preference} whose widget frame is only shown while it is checked
 *
 */
public class ButtonPreference extends Preference {

    public boolean mChecked = false;

    public ButtonPreference(Context context) {
        super(context, null);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes, so only defStyleAttr supplies styling.
        super(context, attrs, defStyleAttr, 0);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup widgetFrame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        // A row layout without a widget frame is bound without error, and the flag simply has no
        // visible effect.
        if (widgetFrame != null) {
            widgetFrame.setVisibility(mChecked ? View.VISIBLE : View.GONE);
        }
    }

    public void setChecked(boolean value) {
        // notifyChanged() is called only when the state actually changes.
        if (mChecked != value) {
            mChecked = value;
            notifyChanged();
        }
    }

}
