/*
 * Reuses FolderNameWatcher's check against the tab list of the given DrawerTabsFragment, reading
 * the owner's tabs field at construction.
 */
package app.drawer.folder;

import androidx.appcompat.app.AlertDialog;

/** The new tab dialog's watcher: OK only for a non-empty name no other tab has. */
public class TabNameWatcher extends FolderNameWatcher {
    public TabNameWatcher(DrawerTabsFragment owner, AlertDialog dialog) {
        super(dialog, owner.tabs);
    }
}
