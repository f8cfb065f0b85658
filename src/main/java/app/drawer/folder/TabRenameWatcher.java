/*
 * Applies the same check as TabNameWatcher, reaching the tab list through the adapter's fragment
 * when the watcher is built.
 */
package app.drawer.folder;

import androidx.appcompat.app.AlertDialog;

/** The tab rename dialog's watcher: OK only for a non-empty name no other tab has. */
public class TabRenameWatcher extends FolderNameWatcher {
    public TabRenameWatcher(DrawerTabsFragment.TabAdapter owner, AlertDialog dialog) {
        super(dialog, owner.fragment.tabs);
    }
}
