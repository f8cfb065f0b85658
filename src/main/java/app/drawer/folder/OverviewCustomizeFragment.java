/*
 * Edits the ordered list of overview actions, which is stored in preferences as a string set of
 * action:index entries. A set keeps no order, so onCreate sorts the loaded entries by their
 * numeric index, and adding an action appends it with the current list size as its index.
 * refreshAvailableActions works out which actions from the resource array are not yet chosen, and
 * the add dialog's spinner offers those. Rows show each action's label and icon. The delete box is
 * disabled for wallpaper, widgets and settings, and drags go through OverviewItemTouchCallback.
 */
package app.drawer.folder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;

public class OverviewCustomizeFragment extends Fragment {

    /**
     * Each entry ends with a colon so onCreate can append its index, giving wallpaper:0 through
     * settings:4.
     */
    public static final String[] DEFAULT_ACTIONS = new String[] {
            "wallpaper:",
            "widgets:",
            "iconpack:",
            "edit_page:",
            "settings:"
    };

    /**
     * Entries are action:index strings kept in display order.
     */
    public final List<String> selectedItems = new ArrayList<>();
    public RecyclerView recyclerView;

    /**
     * Action keys that are not yet in selectedItems, in resource order.
     */
    public String[] availableActions;
    /**
     * The action chosen in the add dialog; the OK handler uses it only when it is non-null and
     * then clears it.
     */
    public String pendingAction;

    public ItemTouchHelper itemTouchHelper;

    /**
     * Only the part before the first colon is compared, so widgets:1 removes widgets from the
     * offer whatever its index.
     */
    public final void refreshAvailableActions() {
        String[] keys = getResources().getStringArray(R.array.overview_actions_values);

        List<String> existingActions = new ArrayList<>();
        for (String item : selectedItems) {
            String[] parts = item.split(":");
            String action = parts[0];
            existingActions.add(action);
        }

        List<String> result = new ArrayList<>();
        for (String key : keys)
            if (!existingActions.contains(key))
                result.add(key);
        availableActions = result.toArray(new String[0]);
    }

    /**
     * Duplicates collapse in the HashSet and its order is lost; the index suffix is what restores
     * the order on load.
     */
    public final void saveSelectedItems() {
        App.getPreferences().edit().putStringSet("key_overview_items", new HashSet<>(selectedItems)).apply();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.overview_customize_fragment, null, false);

        final FloatingActionButton fab = view.findViewById(R.id.create_button);
        fab.setOnClickListener(v -> {
            BaseAdapter adapter = new ActionAdapter();
            View dialogView = getLayoutInflater().inflate(R.layout.select_custom_action_dialog, null, false);
            Spinner spinner = dialogView.findViewById(R.id.spinner);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new ActionSpinnerListener(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Custom content view for the dialog
            builder.setView(dialogView);
            builder.setTitle(R.string.add_action);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // Appends the action with the current size as its index: with five items it stores
                // action:5, so the new item also sorts last on the next load.
                if (pendingAction != null) {
                    int index = selectedItems.size();
                    selectedItems.add(pendingAction + ":" + index);
                    saveSelectedItems();
                    recyclerView.getAdapter().notifyItemInserted(index);
                    pendingAction = null;
                    // The chosen action leaves availableActions, so a later dialog's spinner does
                    // not offer it.
                    refreshAvailableActions();
                }
                dialog.dismiss();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        });

        OverviewAdapter mAdapter = new OverviewAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // The callback gets both the fragment and the adapter, while the row handles start drags
        // through itemTouchHelper.
        OverviewItemTouchCallback touchCallback = new OverviewItemTouchCallback(this, mAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    /**
     * Maps an action key to its drawable; an unknown key returns early and leaves whatever image
     * the view already shows.
     */
    public final void loadActionIcon(ImageView view, String action) {
        int resId;
        Context ctx = getContext();

        switch (action) {
            case "qs_pulldown":
                resId = R.drawable.ic_notifications;
                break;
            case "qs_expand":
                resId = R.drawable.ic_quicksettings;
                break;
            case "lock_screen":
                resId = R.drawable.ic_lock;
                break;
            case "assistant":
                resId = R.drawable.ic_assistant;
                break;
            case "google_search":
                resId = R.drawable.ic_search;
                break;
            case "default_page":
                resId = R.drawable.ic_default_page_overview;
                break;
            case "google_page":
                resId = R.drawable.ic_google;
                break;
            case "system_settings":
                resId = R.drawable.ic_system_settings;
                break;
            case "wallpaper":
                resId = R.drawable.ic_wallpaper;
                break;
            case "widgets":
                resId = R.drawable.ic_widget;
                break;
            case "iconpack":
                resId = R.drawable.ic_icon_pack;
                break;
            case "edit_page":
                resId = R.drawable.ic_edit_page;
                break;
            case "settings":
                resId = R.drawable.ic_setting;
                break;
            default:
                return;
        }

        view.setImageDrawable(ctx.getDrawable(resId));
    }

    /**
     * Unknown keys fall back to R.string.none instead of failing.
     */
    public final int getActionLabel(String action) {
        switch (action) {
            case "qs_pulldown":
                return R.string.gesture_action_qs_pulldown;
            case "qs_expand":
                return R.string.gesture_action_qs_expand;
            case "lock_screen":
                return R.string.gesture_action_lock_screen_admin;
            case "assistant":
                return R.string.gesture_action_open_assistant;
            case "google_search":
                return R.string.gesture_action_google_search;
            case "default_page":
                return R.string.gesture_action_default_page;
            case "google_page":
                return R.string.gesture_action_google_page;
            case "system_settings":
                return R.string.system_settings_button_text;
            case "wallpaper":
                return R.string.wallpaper_button_text;
            case "widgets":
                return R.string.widget_button_text;
            case "iconpack":
                return R.string.icon_pack_button_text;
            case "edit_page":
                return R.string.gesture_action_edit_page;
            case "settings":
                return R.string.settings_button_text;
            default:
                return R.string.none;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key yields an empty set, which the next branch treats as first use.
        Set<String> savedItems = App.getPreferences().getStringSet("key_overview_items", Collections.emptySet());
        selectedItems.addAll(savedItems);
        // On first use the defaults are stored with their array position as suffix.
        if (selectedItems.isEmpty()) {
            for (int i = 0; i < DEFAULT_ACTIONS.length; i++)
                selectedItems.add(DEFAULT_ACTIONS[i] + i);
            saveSelectedItems();
        } else {
            // Orders entries by the integer after the first colon, so settings:4 comes after
            // wallpaper:0. Every stored entry needs a numeric suffix there, or Integer.valueOf
            // throws.
            Collections.sort(selectedItems, (o1, o2) -> {
                if (o1 != null && o2 != null) {
                    String[] split1 = o1.split(":");
                    String[] split2 = o2.split(":");
                    return Integer.compare(Integer.valueOf(split1[1]), Integer.valueOf(split2[1]));
                }
                return 0;
            });
        }

        // Must run after selectedItems is filled, because it subtracts the chosen actions.
        refreshAvailableActions();
    }

    /**
     * Spinner adapter built from the entries and values arrays, whose positions must line up:
     * entry i is shown when value i is still in availableActions, and entry 0 is kept regardless.
     */
    private class ActionAdapter extends BaseAdapter {
        public String[] entries;

        public ActionAdapter() {
            List<String> result = new ArrayList<>();
            String[] entries = getResources().getStringArray(R.array.overview_actions_entries);
            String[] values = getResources().getStringArray(R.array.overview_actions_values);

            result.add(entries[0]); // The first entry is always kept

            for (int i = 1; i < entries.length; i++)
                if (Arrays.asList(availableActions).contains(values[i]))
                    result.add(entries[i]);

            this.entries = result.toArray(new String[0]);
        }

        @Override
        public int getCount() {
            return availableActions.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionViewHolder holder;
            // A recycled row reuses the holder stored in its tag instead of being inflated again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_custom_action_dialog_item, parent, false);
                holder = new ActionViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ActionViewHolder) convertView.getTag();
            ((TextView) holder.view).setText(entries[position]);
            return convertView;
        }

        class ActionViewHolder {
            public View view;

            public ActionViewHolder(View view) {
                this.view = view;
            }
        }
    }

    class OverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            String item = selectedItems.get(position);
            String[] split = item.split(":");
            String action = split[0];

            for (String defaultAction : DEFAULT_ACTIONS) {
                if (!action.equals("iconpack") && !action.equals("edit_page") && defaultAction.split(":")[0].equals(action))
                    return 2;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.overview_customize_item, parent, false);
            return new OverviewViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final OverviewViewHolder viewHolder = (OverviewViewHolder) holder;

            String item = selectedItems.get(position);
            String[] split = item.split(":");
            String action = split[0];

            final TextView title = viewHolder.itemView.findViewById(R.id.title);
            final ImageView handle = viewHolder.itemView.findViewById(R.id.handle);
            final CheckBox delete = viewHolder.itemView.findViewById(R.id.delete);
            final ImageView icon = viewHolder.itemView.findViewById(R.id.overview_icon);

            title.setText(getString(getActionLabel(action)));
            loadActionIcon(icon, action);

            action = selectedItems.get(position).split(":")[0];

            // The same test as getItemViewType decides the delete box: type 2 rows cannot be
            // marked for deletion.
            int viewType = 1;
            for (String defaultAction : DEFAULT_ACTIONS) {
                if (!action.equals("iconpack") && !action.equals("edit_page") && defaultAction.split(":")[0].equals(action)) {
                    viewType = 2;
                    break;
                }
            }

            delete.setEnabled(viewType == 1);
            handle.setOnTouchListener((v, event) -> {
                // Start a drag whenever the handle view is touched
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    itemTouchHelper.startDrag(viewHolder);
                return false;
            });
            // A tap only toggles the delete box when it is enabled and shown, so taps on type 2
            // rows do nothing.
            viewHolder.itemView.setOnClickListener(v -> {
                if (delete.isEnabled() && delete.getVisibility() == View.VISIBLE)
                    delete.setChecked(!delete.isChecked());
            });
        }

        @Override
        public int getItemCount() {
            return selectedItems.size();
        }
    }

    private static class OverviewViewHolder extends RecyclerView.ViewHolder {
        public OverviewViewHolder(View itemView) {
            super(itemView);
        }
    }
}
