package app.drawer.folder;

import androidx.appcompat.app.AlertDialog;

/** The tab rename dialog's watcher: OK only for a non-empty name. */
public class TabRenameWatcher extends FolderNameWatcher {
    public TabRenameWatcher(DrawerTabsFragment.TabAdapter owner, AlertDialog dialog) {
        super(owner, dialog);
    }
}
