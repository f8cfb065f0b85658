/*
 * A popup menu entry with the settings icon and label. Its click listener dismisses every floating
 * view of the launcher with animation, then starts SettingsActivity. The item info passed to
 * getOnClickListener is not used, so the same action runs whatever item the popup was opened for.
 */
package app.drawer.folder;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.popup.SystemShortcut;

import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;

/**
 * The smartspace popup's "Settings" row: closes the popup and opens the launcher settings.
 */
public class SmartspaceShortcut extends SystemShortcut {
    public SmartspaceShortcut() {
        super(R.drawable.ic_setting, R.string.settings_button_text);
    }

    @Override
    public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
        return v -> {
            // Closing first keeps the popup from still being open over the launcher on return;
            // true animates the close.
            AbstractFloatingView.closeAllOpenViews(launcher, true);
            launcher.startActivity(new Intent(launcher, SettingsActivity.class));
        };
    }
}
