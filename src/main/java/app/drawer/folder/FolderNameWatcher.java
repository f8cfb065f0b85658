package app.drawer.folder;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

/**
 * Enables the name dialog's OK button only while the name field holds text. The owner (the screen
 * or adapter that opened the dialog) is not needed for that.
 */
public class FolderNameWatcher implements TextWatcher {
    private final AlertDialog dialog;

    public FolderNameWatcher(Object owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
    }
}
