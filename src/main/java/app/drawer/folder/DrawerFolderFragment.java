/*
 * Lets the user create, rename, fill and assign drawer folders, keeping an in-memory copy in
 * drawerFolders that is rebuilt from Utilities storage and sorted by title. The dialogs from the
 * floating button and from a long press write through saveFolder and then call reloadFolders, so
 * the RecyclerView shows the stored order rather than the edit order. Tapping a row hands its
 * folder to pickApps, which swaps in AppSelectionFragment and keeps the folder in editingFolder
 * until onActivityResult rebuilds its contents from the picked package names. drawerTabs feeds the
 * tab spinner, with a leading null entry that stands for the all-apps tab.
 */
package app.drawer.folder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import projekt.launcher.R;

public class DrawerFolderFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why reloadFolders checks it before toggling
     * visibility.
     */
    public TextView emptyText;
    /**
     * Set true while the long-press dialog is open and cleared by either of its buttons; this
     * class writes it but never reads it.
     */
    public boolean editing;
    public final List<DrawerFolderInfo> drawerFolders = new ArrayList<>();
    /**
     * Index 0 is the null all-apps choice, so spinner positions line up with this list and real
     * tabs start at index 1.
     */
    public final List<DrawerFolderInfo> drawerTabs = new ArrayList<>();
    /**
     * The folder whose app picker is open; set by pickApps and cleared once onActivityResult saves
     * it, and a result that arrives while it is null is ignored.
     */
    public DrawerFolderInfo editingFolder;
    public FolderAdapter folderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.setupDrawerTabId();

        // emptyText is still null at this point, so this call only fills and sorts the list.
        reloadFolders();
        drawerTabs.add(null);
        drawerTabs.addAll(Utilities.getDrawerTabs());

        // Keeps the window from resizing when the keyboard opens for the folder name dialogs;
        // onResume reapplies it and onPause resets it so other screens get the default behaviour.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.drawer_customize_fragment, null, false);

        emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText(R.string.pages_drawer_folders_empty);
        emptyText.setVisibility(drawerFolders.isEmpty() ? View.VISIBLE : View.GONE);

        FloatingActionButton button = view.findViewById(R.id.create_button);
        button.setOnClickListener(v -> {
            View dialogView = getLayoutInflater().inflate(R.layout.create_new_folder_dialog, null, false);

            EditText editText = dialogView.findViewById(R.id.edit);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle(R.string.pages_drawer_folder_add);
            // The new folder is added and then saved at the front of the stored list;
            // reloadFolders then replaces drawerFolders with the stored folders sorted by title,
            // so the new row appears in alphabetical position.
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                DrawerFolderInfo folder = new DrawerFolderInfo();
                folder.setTitle(editText.getText().toString());
                drawerFolders.add(folder);
                saveFolder(folder);

                folderAdapter.notifyDataSetChanged();
                reloadFolders();
                dialog.dismiss();
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });

            // show must run before getButton, because the dialog's buttons exist only once it is
            // shown; the OK button starts disabled and FolderNameWatcher is handed the dialog.
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn.setEnabled(false);
            editText.addTextChangedListener(new FolderNameWatcher(this, dialog));
        });

        folderAdapter = new FolderAdapter();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(folderAdapter);

        // Drag and swipe handling for rows is delegated to FolderDragCallback, which receives this
        // fragment.
        FolderDragCallback callback = new FolderDragCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code of the app picker started in pickApps
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && editingFolder != null && data != null) {
            // The picker returns package names, not full components.
            List<String> selections = data.getStringArrayListExtra("selected_items");

            DrawerFolderInfo folder = editingFolder;
            // Contents are rebuilt from scratch, so apps that were deselected in the picker drop
            // out.
            folder.contents.clear();

            Context context = getContext();

            List<LauncherActivityInfo> activities = Utilities.getLauncherItems(context);
            UserHandle handle = android.os.Process.myUserHandle();
            // Every launcher activity whose package was picked becomes a shortcut built for the
            // current user's handle, so a package with two launcher activities adds two entries;
            // each one is appended at the current end of contents.
            for (LauncherActivityInfo appInfo : activities) {
                ComponentName cn = appInfo.getComponentName();
                if (cn == null) continue;

                for (String pkg : selections) {
                    if (cn.getPackageName().equals(pkg)) {
                        AppInfo info = new AppInfo(context, appInfo, handle);
                        info.title = appInfo.getLabel();
                        ShortcutInfo si = new ShortcutInfo(info);
                        si.componentName = cn.flattenToShortString();
                        si.isDrawerFolder = true;

                        folder.add(si, folder.contents.size(), false);
                    }
                }
            }

            // Saved before editingFolder is cleared, so a later result with no new pickApps call
            // is ignored.
            saveFolder(folder);
            editingFolder = null;
        }
    }

    public final void pickApps(DrawerFolderInfo folder) {
        final String tag = AppSelectionFragment.class.getName();
        // The package names of the folder's current shortcuts become the picker's initial
        // selection; with a null folder the list is empty and editingFolder keeps its previous
        // value.
        final ArrayList<String> selected = new ArrayList<>();
        final Bundle args = new Bundle();
        final Fragment fragment = new AppSelectionFragment();

        if (folder != null) {
            for (ShortcutInfo info : folder.contents) {
                ComponentName cn = info.getTargetComponent();
                if (cn == null) continue;
                selected.add(cn.getPackageName());
            }

            editingFolder = folder;
        }

        args.putStringArrayList("selected_items", selected);
        fragment.setArguments(args);
        // Request code 1000 routes the picker's result to onActivityResult; replace plus
        // addToBackStack lets Back return to this screen.
        fragment.setTargetFragment(this, 1000);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preferences pane is replaced on every start, so each return to this fragment puts in
        // a fresh FolderPrefsFragment instead of stacking a second one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);

        FolderPrefsFragment fragment = new FolderPrefsFragment();
        transaction.replace(R.id.config, fragment, null);
        transaction.commit();
    }

    // Saves the folders, putting the given one first in place of any folder with the same title
    public final void saveFolder(DrawerFolderInfo f) {
        // With null nothing is replaced, and drawerFolders is saved in its current order. Example:
        // drawerFolders [Apps, Games] and f titled Games saves [f, Apps]; every entry titled like
        // f is dropped, including f itself if it is already in the list, before f is put first.
        boolean isNull = f == null;
        List<DrawerFolderInfo> others = new ArrayList<>();
        List<DrawerFolderInfo> folders = new ArrayList<>();
        for (DrawerFolderInfo folder : drawerFolders) {
            if (!isNull && f.title.equals(folder.title)) {
                continue;
            }
            others.add(folder);
        }

        if (!isNull) {
            folders.add(f);
        }
        folders.addAll(others);

        Utilities.saveDrawerFolders(folders);
    }

    public final void reloadFolders() {
        // Clears the list and reads storage again, so in-memory changes that were never saved are
        // lost; the sort ignores case, e.g. apps, Games, tools.
        drawerFolders.clear();
        drawerFolders.addAll(Utilities.getDrawerFolders());
        Collections.sort(drawerFolders, (a, b) -> a.title.toString()
                .compareToIgnoreCase(b.title.toString()));

        if (emptyText != null) {
            emptyText.setVisibility(drawerFolders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the preferences from drawer_folder_fragment_prefs; onPreferenceChange accepts every
     * change without acting on it.
     */
    public static class FolderPrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.drawer_folder_fragment_prefs);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    }

    /**
     * Binds rows straight to drawerFolders by position, so any change to that list must be
     * followed by a notify call.
     */
    class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.drawer_folder_item, parent, false);
            return new FolderViewHolder(view);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            DrawerFolderInfo folder = drawerFolders.get(position);

            ImageView icon = holder.itemView.findViewById(R.id.icon);
            TextView title = holder.itemView.findViewById(R.id.title);
            CheckBox delete = holder.itemView.findViewById(R.id.delete);
            icon.setVisibility(View.VISIBLE);
            title.setText(folder.title);

            holder.itemView.setOnClickListener(view -> {
                // A row tap opens the app picker unless the delete checkbox is both visible and
                // enabled, in which case the tap toggles that box instead.
                if (!delete.isEnabled() || delete.getVisibility() != View.VISIBLE) {
                    pickApps(folder);
                } else {
                    delete.setChecked(!delete.isChecked());
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                // A long press opens a rename dialog that also shows a spinner over drawerTabs.
                editing = true;

                final TabListAdapter adapter = new TabListAdapter();
                final View dialogView = getLayoutInflater().inflate(R.layout.create_new_folder_dialog, null, false);
                final EditText editText = dialogView.findViewById(R.id.edit);
                editText.setText(folder.title);
                final Spinner spinner = dialogView.findViewById(R.id.spinner);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogView);
                builder.setTitle(R.string.icon_preferences);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The edit is saved as a new folder object that shares the old one's contents
                    // list and parent tab. Example: drawerFolders [Apps, Games], long press Games
                    // at 1 and rename it Play: the list becomes [Apps, Games, Play] and Play is
                    // saved first; removing index 1 drops Games, saveFolder(null) stores [Apps,
                    // Play], and reloadFolders reads it back sorted.
                    DrawerFolderInfo f = new DrawerFolderInfo();
                    f.setTitle(editText.getText().toString());
                    f.contents = folder.contents;
                    f.parentTabId = folder.parentTabId;
                    drawerFolders.add(f);
                    saveFolder(f);
                    // The guard skips the removal when position no longer falls inside the list.
                    if (position < drawerFolders.size()) {
                        drawerFolders.remove(position);
                        notifyItemRangeRemoved(position, 1);
                    }
                    saveFolder(null);

                    folderAdapter.notifyDataSetChanged();
                    reloadFolders();
                    editing = false;
                    dialog.dismiss();
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    editing = false;
                    dialog.dismiss();
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
                // As in the create dialog, OK is disabled only after show, and FolderRenameWatcher
                // is handed the dialog.
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setEnabled(false);
                editText.addTextChangedListener(new FolderRenameWatcher(this, dialog));

                // Preselect the tab the folder belongs to, or "all" if none matches
                spinner.post(() -> {
                    // Posted to the spinner's queue, so it runs after this listener returns and
                    // after the item-selected listener below is attached. Example: drawerTabs
                    // [null, tabId 3, tabId 7] with parentTabId 7 selects 2; parentTabId -1 or an
                    // id that matches no tab selects 0.
                    int selection = 0;
                    if (folder.parentTabId > -1) {
                        for (int x = 0; x < drawerTabs.size(); x++) {
                            DrawerFolderInfo tab = drawerTabs.get(x);
                            if (tab == null || tab.tabId != folder.parentTabId) continue;
                            selection = x;
                            break;
                        }
                    }
                    spinner.setSelection(selection);
                });
                spinner.setOnItemSelectedListener(new SpinnerSelectListener(this, folder, dialog));

                return true;
            });
        }

        @Override
        public int getItemCount() {
            return drawerFolders.size();
        }
    }

    class TabListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drawerTabs.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified only by their index; getView reads drawerTabs directly instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View itemView, final ViewGroup parent) {
            // Reuses a recycled row through the holder kept in its tag; the holder's rootView is
            // the row itself and is cast to TextView for the label, and a null entry is labelled
            // with the all-tabs title.
            final TabItemHolder holder;

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.select_custom_action_dialog_item, parent, false);
                holder = new TabItemHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (TabItemHolder) itemView.getTag();
            }

            ((TextView) holder.rootView).setText(drawerTabs.get(i) == null ? getString(R.string.drawer_tab_all_title)
                    : drawerTabs.get(i).title);
            return itemView;
        }

        class TabItemHolder {
            public View rootView;

            public TabItemHolder(View rootView) {
                this.rootView = rootView;
            }
        }
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        public FolderViewHolder(View view) {
            super(view);
        }
    }
}
