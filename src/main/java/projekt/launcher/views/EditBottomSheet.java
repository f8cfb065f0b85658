package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.widget.WidgetsBottomSheet;

import app.drawer.folder.IconsHandler;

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

    public static void onItemChanged(EditBottomSheet sheet) {
        sheet.itemChanged = true;
    }

    /**
     * Closes the sheet. If an item was changed, the launcher reloads its items once, so the new
     * title or icon shows.
     */
    public void handleClose(boolean animate) {
        close(animate);
        if (itemChanged) {
            itemChanged = false;
            IconsHandler.reloadModel();
        }
    }
}
