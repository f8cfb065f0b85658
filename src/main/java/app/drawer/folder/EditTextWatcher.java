/*
 * Persists the new title on every text change and then notifies the edit sheet. Shortcuts get
 * their title field set and saved through updateDatabase with the "titleAlias" argument. Other
 * items have the field's full text stored by the icon cache as a custom title, along with the icon
 * view's current drawable.
 */
package app.drawer.folder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.ShortcutInfo;

import projekt.launcher.views.EditBottomSheet;

/**
 * Saves the edited title of an item after each change.
 */
public class EditTextWatcher implements TextWatcher{
    public final EditBottomSheet sheet;
    public final IconCache iconCache;
    public final EditText textField;
    public final ImageView iconView;
    public final ItemInfo info;
    public final boolean isShortcut;

    public EditTextWatcher(EditBottomSheet sheet, boolean isShortcut, ItemInfo info, IconCache iconCache, ImageView iconView, EditText textField) {
        this.sheet = sheet;
        this.isShortcut = isShortcut;
        this.info = info;
        this.iconCache = iconCache;
        this.iconView = iconView;
        this.textField = textField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String userTitle = s.toString();
        // isShortcut is fixed at construction; when true, info must be a ShortcutInfo or the cast
        // throws.
        if (isShortcut) {
            ((ShortcutInfo) info).title = userTitle;
            ((ShortcutInfo) info).updateDatabase(userTitle, "titleAlias");
        } else {
            iconCache.addCustomInfoToDataBase(
                    IconCache.CUSTOM_TITLE, 1, iconView.getDrawable(), info,
                    textField.getText().toString(), "", "");
        }
        // Runs after either save path, so the sheet hears about every edit, including one that
        // empties the field.
        EditBottomSheet.onItemChanged(sheet);
    }
}
