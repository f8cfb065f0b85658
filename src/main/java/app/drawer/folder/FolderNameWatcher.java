/*
 * Keeps a name dialog's positive button in step with its text field: after every edit the text is
 * checked for blankness and against the titles of a given item list, and the button is enabled
 * only when both checks pass. Subclasses choose the list through the protected constructor; the
 * public one passes an empty list, so only blankness counts there.
 */
package app.drawer.folder;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.Collections;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

/**
 * Enables the name dialog's OK button only while the name field holds text that no item of the
 * taken list (the tabs, for the tab dialogs) has as title; saving under a used title would replace
 * that item. The owner (the screen or adapter that opened the dialog) is not needed for that.
 */
public class FolderNameWatcher implements TextWatcher {
    private final AlertDialog dialog;
    private final List<DrawerFolderInfo> taken;

    public FolderNameWatcher(Object owner, AlertDialog dialog) {
        this(dialog, Collections.emptyList());
    }

    protected FolderNameWatcher(AlertDialog dialog, List<DrawerFolderInfo> taken) {
        this.dialog = dialog;
        this.taken = taken;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean used = false;
        // Each title is compared with an exact, case-sensitive match: with a title "Work", typing
        // "Work" disables OK but "work" does not. Trimming applies only to the emptiness check, so
        // "   " is refused while " Work" does not match the title.
        for (DrawerFolderInfo item : taken) used |= s.toString().contentEquals(item.title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!used && !TextUtils.isEmpty(s.toString().trim()));
    }
}
