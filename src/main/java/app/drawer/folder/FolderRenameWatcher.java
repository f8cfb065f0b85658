/*
 * Rename-dialog watcher that reuses FolderNameWatcher with its empty taken list, so blankness
 * alone disables OK.
 */
package app.drawer.folder;

import androidx.appcompat.app.AlertDialog;

/** The folder rename dialog's watcher: OK only for a non-empty name. */
public class FolderRenameWatcher extends FolderNameWatcher {
    public FolderRenameWatcher(DrawerFolderFragment.FolderAdapter owner, AlertDialog dialog) {
        super(owner, dialog);
    }
}
