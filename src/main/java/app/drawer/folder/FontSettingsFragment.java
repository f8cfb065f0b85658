/*
 * Lets the user pick a .ttf font file through the system chooser, stores its path and display name
 * in the shared preferences, and keeps the screen's summaries and enabled rows in step with that
 * choice. onCreatePreferences must run first: it looks up the four preference rows the other
 * methods use, wires the pick and reset clicks, and clears a stored font whose file has gone.
 * Picking launches a chooser with request code 1, whose answer arrives in onActivityResult. Each
 * path that changes the font, and each resume, ends in updateFontSummary.
 */
package app.drawer.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.launcher3.util.UiThreadHelper;

import java.io.File;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.views.ButtonPreference;
import projekt.launcher.views.FontViewPreference;

public class FontSettingsFragment extends PreferenceFragmentCompat {

    public Preference fontPref;
    public Preference resetPref;
    public Preference textStylePref;
    public FontViewPreference fontView;
    public Context context;
    /**
     * Read once when the fragment is built and shared by every handler; the font is held under
     * "pref_font_path" and "pref_font_name".
     */
    public final SharedPreferences prefs = App.getPrefs();

    @Override
    public void onResume() {
        super.onResume();
        updateFontSummary();
    }

    /**
     * The font row shows the stored name, or the category title when no name is stored. Whether
     * the stored font file actually exists on disk decides the state: with a font, text style is
     * locked and reset is offered; without one, the reverse.
     */
    public final void updateFontSummary() {
        String fontName = prefs.getString("pref_font_name", "");
        fontPref.setSummary(TextUtils.isEmpty(fontName) ? getString(R.string.theming_category_font_title) : fontName);
        if (new File(prefs.getString("pref_font_path", "")).exists()) {
            textStylePref.setSummary(R.string.theming_category_textstyle_select_denied_summary);
            textStylePref.setEnabled(false);
            resetPref.setEnabled(true);
        } else {
            textStylePref.setSummary(R.string.theming_category_textstyle_select_summary);
            textStylePref.setEnabled(true);
            resetPref.setEnabled(false);
        }
        // The reset row (a ButtonPreference) shows its icon only while there is a font to reset.
        ((ButtonPreference) resetPref).setChecked(resetPref.isEnabled());
    }

    // Stores path and name of a picked .ttf font file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only answers to the chooser started with code 1 are handled; any other request code
        // leaves prefs and summaries untouched.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedFile = intent.getData();
                if (selectedFile != null) {
                    String path = UiThreadHelper.getFontPath(context, selectedFile);
                    // The check is case-sensitive, so "Font.TTF" or an .otf file is ignored and
                    // the old choice stays.
                    if (path != null && path.endsWith(".ttf")) {
                        prefs.edit().putString("pref_font_path", UiThreadHelper.getFontPath(context, selectedFile)).apply();
                        prefs.edit().putString("pref_font_name", UiThreadHelper.getDisplayName(context, selectedFile)).apply();
                        fontView.refreshFont(getContext());
                    }
                }
            }
            // Runs even when the pick was cancelled or rejected.
            updateFontSummary();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String string) {
        addPreferencesFromResource(R.xml.typography_preferences);
        // Kept for onActivityResult, which resolves the picked Uri with it.
        context = getContext();

        // These keys must exist in typography_preferences, and "pref_font_view" must be a
        // FontViewPreference, or later calls fail.
        fontPref = findPreference("pref_font");
        resetPref = findPreference("pref_font_reset");
        textStylePref = findPreference("pref_text_style");
        fontView = findPreference("pref_font_view");

        fontPref.setOnPreferenceClickListener(preference -> {
            // Any MIME type is offered; the .ttf filter is applied only when the result comes
            // back.
            Intent intent = Intent.createChooser(
                    new Intent().setType("*/*")
                            .setAction(Intent.ACTION_GET_CONTENT),
                    getString(R.string.theming_category_font_title));
            startActivityForResult(intent, 1);
            return false;
        });

        resetPref.setOnPreferenceClickListener(preference -> {
            // Clearing both keys makes updateFontSummary see no file, so the reset row disables
            // itself and text style unlocks.
            prefs.edit().remove("pref_font_path").apply();
            prefs.edit().remove("pref_font_name").apply();
            fontView.refreshFont(getContext());
            updateFontSummary();
            fontView.refreshFont(getContext());
            return false;
        });

        // Drops a path, and its name, whose file no longer exists, so a deleted font is not shown
        // as selected.
        if (!new File(prefs.getString("pref_font_path", "")).exists()) {
            prefs.edit().remove("pref_font_path").apply();
            prefs.edit().remove("pref_font_name").apply();
        }

        updateFontSummary();
    }
}
