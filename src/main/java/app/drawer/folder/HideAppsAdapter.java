/*
 * Shows launcher activities in a RecyclerView, each row with its label, icon and a checkbox. The
 * list is sorted in place by label, ignoring case, when the adapter is built. Each checkbox
 * reflects isChecked for the activity's flattened component name, and tapping a row reports its
 * adapter position to the listener.
 */
package app.drawer.folder;

import android.content.pm.LauncherActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import projekt.launcher.R;

public class HideAppsAdapter extends ItemListAdapter {

    /**
     * The caller's list itself is reordered by the constructor, so positions reported to the
     * listener index this sorted order.
     */
    public final List<LauncherActivityInfo> apps;
    public final OnPositionClickListener listener;

    public HideAppsAdapter(List<LauncherActivityInfo> apps, OnPositionClickListener listener) {
        this.apps = apps;
        this.listener = listener;
        Collections.sort(this.apps, new LabelComparator());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.hide_item, null);
        return new HideAppViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HideAppViewHolder viewHolder = (HideAppViewHolder) holder;
        // The flattened "package/class" form of the component is the key whose checked state is
        // shown.
        String flatName = apps.get(position).getComponentName().flattenToString();
        viewHolder.label.setText(apps.get(position).getLabel());
        // A density of zero asks for the icon at the default density.
        viewHolder.icon.setImageDrawable(apps.get(position).getIcon(0));
        viewHolder.check.setChecked(isChecked(flatName));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface OnPositionClickListener {
        void onPositionClick(int position);
    }

    static class HideAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnPositionClickListener listener;
        public TextView label;
        public ImageView icon;
        public CheckBox check;

        public HideAppViewHolder(View view, OnPositionClickListener listener) {
            super(view);
            this.listener = listener;
            label = view.findViewById(R.id.label);
            icon = view.findViewById(R.id.icon);
            check = view.findViewById(R.id.check);
            // The whole row is clickable, not only the checkbox.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while the item is being removed;
            // it is passed on unchanged.
            if (listener != null) listener.onPositionClick(getAdapterPosition());
        }
    }

    /**
     * For example, "apple" sorts before "Banana" because case is ignored.
     */
    public static class LabelComparator implements Comparator<LauncherActivityInfo> {
        @Override
        public int compare(LauncherActivityInfo info1, LauncherActivityInfo info2) {
            String name1 = info1.getLabel().toString();
            String name2 = info2.getLabel().toString();
            return name1.compareToIgnoreCase(name2);
        }
    }
}
