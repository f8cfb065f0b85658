package projekt.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.drawer.folder.DesktopSettingsFragment;
import app.drawer.folder.InterfaceSettingsFragment;
import projekt.launcher.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static Fragment shown(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T extends Preference> T pref(SettingsActivity activity, String key) {
        return ((PreferenceFragmentCompat) shown(activity)).findPreference(key);
    }

    @Test
    public void interfaceScreen() {
        SettingsActivity activity = settings();
        assertTrue(shown(activity) instanceof InterfaceSettingsFragment);
        assertNull(pref(activity, "recents_fragment"));
        assertFalse(pref(activity, "pref_hidden_dashboards").isEnabled());
        ListPreference mode = pref(activity, "page_indicator_mode");
        if (mode.callChangeListener("hidden")) mode.setValue("hidden");
        assertFalse(pref(activity, "page_indicator_style").isEnabled());
        pref(activity, "desktop_fragment").performClick();
        assertTrue(shown(activity) instanceof DesktopSettingsFragment);
    }
}
