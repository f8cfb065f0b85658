/*
 * Base for checkable app lists: subclasses supply the rows, while the checked set, a plain HashSet
 * with no order and no locking, records which rows are selected.
 */
package app.drawer.folder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/** A list of apps with a check box each; the checked rows are kept by flattened component name. */
public abstract class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Set<String> checked = new HashSet<>();

    public boolean isChecked(String flattenedComponent) {
        return checked.contains(flattenedComponent);
    }
}
