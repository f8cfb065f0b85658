/*
 * Reuses the widgets bottom sheet as an editor for one launcher item's title and custom icon.
 * populateAndShow fills the icon and title views and wires up the title watcher and the icon
 * picker. Saves made while the sheet is open set itemChanged through onItemChanged, and
 * handleClose then runs a single model reload and clears the flag.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.widget.WidgetsBottomSheet;

import app.drawer.folder.EditTextWatcher;
import app.drawer.folder.IconsHandler;
import projekt.launcher.R;

/**
 * Bottom sheet for editing an item's title and icon.
 */
public class EditBottomSheet extends WidgetsBottomSheet {
    // Set when a title or icon was saved while the sheet is open.
    public boolean itemChanged;

    public EditBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty so the base sheet does not fill in widget rows.
     */
    @Override
    public void onWidgetsBound() {}

    /**
     * Shows the item's icon and title. Each change of the title is saved at once; a tap on the
     * icon row opens the icon pack picker, when a pack is installed.
     */
    @Override
    public void populateAndShow(ItemInfo info) {
        super.populateAndShow(info);
        LauncherAppState app = LauncherAppState.getInstance(getContext());
        boolean isShortcut = info instanceof ShortcutInfo;
        ImageView icon = findViewById(R.id.app_icon);
        EditText title = findViewById(R.id.title);
        icon.setImageDrawable(app.mIconCache.getFullResIcon(info, false));
        // The text is set before the watcher is attached, so filling in the current title does not
        // count as an edit.
        title.setText(info.title);
        title.addTextChangedListener(new EditTextWatcher(this, isShortcut, info, app.mIconCache, icon, title));
        findViewById(R.id.icon).setOnClickListener(v -> {
            // A null picker means the tap shows nothing.
            ListPopupWindow picker = app.mIconsHandler.createIconPicker(this, icon, info, info.getTargetComponent(), isShortcut);
            if (picker != null) picker.show();
        });
    }

    /**
     * Static and taking the sheet, so code that holds only a sheet reference can mark it; the
     * reload itself waits for handleClose.
     */
    public static void onItemChanged(EditBottomSheet sheet) {
        sheet.itemChanged = true;
    }

    /**
     * Closes the sheet. If an item was changed, the launcher reloads its items once, so the new
     * title or icon shows.
     */
    @Override
    public void handleClose(boolean animate) {
        close(animate);
        // The flag is cleared before the reload, so a later close with no new edits does not
        // reload again.
        if (itemChanged) {
            itemChanged = false;
            IconsHandler.reloadModel();
        }
    }
}
