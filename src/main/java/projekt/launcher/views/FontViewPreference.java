/*
 * A preference whose title is drawn in the typeface loaded from the file path stored under
 * pref_font_path. refreshFont reloads that file and calls notifyChanged so views already bound
 * redraw, and onBindViewHolder applies the cached typeface.
 */
package projekt.launcher.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.io.File;

import projekt.launcher.App;

/** The sample line (its title) drawn in the chosen font (pref_font_path), or in the default font. */
public class FontViewPreference extends Preference {
    private Typeface typeface = Typeface.DEFAULT;

    public FontViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshFont(context);
    }

    public void refreshFont(Context context) {
        // A path with no file behind it falls back to the default font.
        File file = new File(App.getPreferences().getString("pref_font_path", ""));
        try {
            typeface = file.exists() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        // Asks for a rebind so a title already on screen picks up the new typeface.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) title.setTypeface(typeface);
    }
}
