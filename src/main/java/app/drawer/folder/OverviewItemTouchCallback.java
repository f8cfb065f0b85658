/*
 * ItemTouchHelper callback that edits the fragment's selectedItems in place: each drag step swaps
 * two entries and each swipe removes one. Both then end in reindex, which rewrites the
 * "name:index" suffixes and saves the list.
 */
package app.drawer.folder;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Overview actions are reordered by dragging the handle; removable ones (view type 1) are removed
 * by a swipe. After each change every item gets its new index as suffix and the set is saved.
 */
public class OverviewItemTouchCallback extends ItemTouchHelper.Callback {
    private final OverviewCustomizeFragment fragment;
    private final OverviewCustomizeFragment.OverviewAdapter adapter;

    public OverviewItemTouchCallback(OverviewCustomizeFragment fragment, OverviewCustomizeFragment.OverviewAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // The view type is read only for a valid position; a row without an adapter position can
        // be dragged but not swiped.
        boolean removable = position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == 1;
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                removable ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Turned off so that a long press does not start a drag; drags then begin only through
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
        List<String> items = fragment.selectedItems;
        // Positions outside selectedItems are refused, which also covers NO_POSITION (-1).
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) return false;
        // Each call swaps only the two given rows. Moving 0 to 1 turns ["a:0","b:1","c:2"] into
        // ["b:1","a:0","c:2"], which reindex then makes ["b:0","a:1","c:2"].
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);
        reindex();
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0 || position >= fragment.selectedItems.size()) return;
        fragment.selectedItems.remove(position);
        adapter.notifyItemRemoved(position);
        reindex();
        // Runs after the list is saved, so it sees the list without the removed entry.
        fragment.refreshAvailableActions();
    }

    private void reindex() {
        List<String> items = fragment.selectedItems;
        // Keeps the text before the first colon and appends the new index, so "x:7" at index 2
        // becomes "x:2".
        for (int i = 0; i < items.size(); i++) items.set(i, items.get(i).split(":")[0] + ":" + i);
        fragment.saveSelectedItems();
    }
}
