/*
 * Handles swipes on the folder list: a swipe removes the folder from the fragment's drawerFolders,
 * then the fragment saves, reloads and redraws.
 */
package app.drawer.folder;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drawer folders are listed by title, so they are not dragged; a sideways swipe removes a folder
 * (not while one is being edited) and the rest are saved.
 */
public class FolderDragCallback extends ItemTouchHelper.Callback {
    private final DrawerFolderFragment fragment;

    public FolderDragCallback(DrawerFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0 and swipes go both ways; onMove returning false keeps rows from being
        // reordered.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return !fragment.editing;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Guards against a stale position, e.g. NO_POSITION (-1) after the row has already been
        // detached.
        if (position >= 0 && position < fragment.drawerFolders.size()) {
            fragment.drawerFolders.remove(position);
            fragment.folderAdapter.notifyItemRemoved(position);
        }
        // Save and reload run even when nothing was removed, so afterwards the list matches the
        // stored folders.
        fragment.saveFolder(null);
        fragment.reloadFolders();
        fragment.folderAdapter.notifyDataSetChanged();
    }
}
