/*
 * Handles touch gestures on the drawer tab list: swiping a row asks for confirmation and then
 * removes that tab, while dragging swaps the stored positions of two tabs. Each change goes
 * through DrawerTabsFragment's static helpers, which save the tabs, reload them and notify the
 * owner's adapter, so the list, the stored data and the rows stay in step. Swiping is turned off
 * while a tab is being renamed.
 */
package app.drawer.folder;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import projekt.launcher.R;

public class DrawerTabTouchCallback extends ItemTouchHelper.Callback {
    public final DrawerTabsFragment owner;

    public DrawerTabTouchCallback(DrawerTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A row counts as swiped only after it moves 70% of its width; a shorter swipe springs
        // back.
        return 0.7f;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.getActivity());
        dialogBuilder.setTitle(R.string.pages_drawer_tab_remove);
        dialogBuilder.setMessage(R.string.drawer_folders_tabs_confirm_swipe_remove);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
            final DrawerTabsFragment.TabAdapter adapter = DrawerTabsFragment.getAdapter(owner);
            final int position = viewHolder.getAdapterPosition();
            // The dialog answers later, so the row's position is read when Yes is pressed, and
            // only a position inside the tab list is removed.
            if (position < DrawerTabsFragment.getTabs(adapter.fragment).size()) {
                DrawerTabsFragment.getTabs(adapter.fragment).remove(position);
                adapter.notifyItemRemoved(position);
            }
            // The save and refresh run even when nothing was removed; the rows then rebind to
            // the reloaded tabs.
            DrawerTabsFragment.saveTab(adapter.fragment, null);
            DrawerTabsFragment.refreshTabs(adapter.fragment);
            adapter.notifyDataSetChanged();
            dialogInterface.dismiss();
        });
        dialogBuilder.setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
            // ItemTouchHelper leaves a swiped row off screen; rebinding it here brings it back
            // when the removal is declined.
            DrawerTabsFragment.getAdapter(owner).notifyItemChanged(viewHolder.getAdapterPosition());
            dialogInterface.dismiss();
        });
        dialogBuilder.create().show();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return !DrawerTabsFragment.isRenaming(owner);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        DrawerTabsFragment.TabAdapter adapter = DrawerTabsFragment.getAdapter(owner);
        int oldPosition = viewHolder.getAdapterPosition();
        int newPosition = target.getAdapterPosition();
        // Example: dragging the row at 2 onto 3 gives the tab at 2 position 3 and the tab at 3
        // position 2, saves both and reloads the list. Returning true even when either index is
        // outside the list tells ItemTouchHelper the move took place.
        if (oldPosition < DrawerTabsFragment.getTabs(adapter.fragment).size() && newPosition < DrawerTabsFragment.getTabs(adapter.fragment).size()) {
            DrawerFolderInfo oldFolder = DrawerTabsFragment.getTabs(adapter.fragment).get(oldPosition);
            DrawerFolderInfo newFolder = DrawerTabsFragment.getTabs(adapter.fragment).get(newPosition);
            oldFolder.position = newPosition;
            newFolder.position = oldPosition;

            adapter.notifyItemMoved(oldPosition, newPosition);
            DrawerTabsFragment.saveTab(adapter.fragment, oldFolder);
            DrawerTabsFragment.saveTab(adapter.fragment, newFolder);
            DrawerTabsFragment.refreshTabs(adapter.fragment);
        }
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags go up or down, and swipes go toward either side.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press never starts a drag, so ItemTouchHelper drags a row only when its startDrag
        // is called.
        return false;
    }
}
