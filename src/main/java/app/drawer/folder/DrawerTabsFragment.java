/*
 * Lets the user create, rename, reorder and fill drawer tabs, each a DrawerFolderInfo kept in the
 * shared tabs list that the RecyclerView adapter renders and that refreshTabs reloads from
 * Utilities storage. Every save goes through saveTab, which writes a whole list back; adding or
 * renaming a tab saves first and then reloads and resorts. Tapping a row opens AppPickerFragment
 * with the tab's current package names and remembers the tab in pendingTab. onActivityResult then
 * receives the picked packages under request code 2000 and rebuilds that tab's contents. A child
 * TabPrefsFragment shows the related switches in the config container.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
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

public class DrawerTabsFragment extends Fragment {

    /**
     * Attached to the list in onCreateView; each row's drag handle starts a drag through it on
     * touch-down.
     */
    public ItemTouchHelper itemTouchHelper;

    /**
     * True while a rename dialog is open: it is set on long click, cleared by either dialog
     * button, and read by DrawerTabTouchCallback through isRenaming.
     */
    public boolean renaming;
    public TabAdapter adapter;
    /**
     * Null until onCreateView runs, which is why refreshTabs checks it; onCreate calls refreshTabs
     * before any view exists.
     */
    public TextView emptyText;

    // Use this to store a tab's contents in before it is passed to AppPickerFragment
    public DrawerFolderInfo pendingTab;
    /**
     * The in-memory, sorted copy of the stored tabs; the adapter indexes it directly, so changes
     * to it must be followed by adapter notifications.
     */
    public final List<DrawerFolderInfo> tabs = new ArrayList<>();

    // Accessors used by DrawerTabTouchCallback
    static TabAdapter getAdapter(DrawerTabsFragment fragment) {
        return fragment.adapter;
    }

    static List<DrawerFolderInfo> getTabs(DrawerTabsFragment fragment) {
        return fragment.tabs;
    }

    static void saveTab(DrawerTabsFragment fragment, DrawerFolderInfo tab) {
        fragment.saveTab(tab);
    }

    static void refreshTabs(DrawerTabsFragment fragment) {
        fragment.refreshTabs();
    }

    static boolean isRenaming(DrawerTabsFragment fragment) {
        return fragment.renaming;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets again the SOFT_INPUT_ADJUST_NOTHING of onCreate, which another screen may have reset.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On start, the config container shows TabPrefsFragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        transaction.replace(R.id.config, new TabPrefsFragment(), null);
        transaction.commit();
    }

    /**
     * Replaces the list with what Utilities.getDrawerTabs returns and sorts it. Two tabs that both
     * have sortIndex 0 are ordered by title, ignoring case; any other pair is ordered by
     * sortIndex. So tabs at 5, 0 and 2 come out as 0, 2, 5, and a 0 sorts ahead of any positive
     * index.
     */
    public final void refreshTabs() {
        tabs.clear();
        tabs.addAll(Utilities.getDrawerTabs());
        Collections.sort(tabs, (DrawerFolderInfo t1, DrawerFolderInfo t2) -> {
            Integer p1 = t1.sortIndex;
            Integer p2 = t2.sortIndex;

            if (p1 == 0 && p2 == 0)
                return t1.title.toString().compareToIgnoreCase(t2.title.toString());
            else
                return p1.compareTo(p2);
        });
        if (emptyText != null)
            emptyText.setVisibility(tabs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.drawer_customize_fragment, null, false);

        emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText(R.string.pages_drawer_tabs_empty);
        emptyText.setVisibility(tabs.isEmpty() ? View.VISIBLE : View.GONE);

        final FloatingActionButton fab = view.findViewById(R.id.create_button);
        // Asks for a new tab name; the OK handler appends a tab with that title, saves it and
        // reloads so the new tab lands at its sorted position.
        fab.setOnClickListener(v -> {
            @SuppressLint("InflateParams")
            View dialogView = getLayoutInflater().inflate(R.layout.create_new_folder_dialog, null, false);
            final EditText editText = dialogView.findViewById(R.id.edit);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Custom content view for the dialog
            builder.setView(dialogView);
            builder.setTitle(R.string.pages_drawer_tabs_add);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                DrawerFolderInfo tab = new DrawerFolderInfo();
                tab.setTitle(editText.getText().toString());
                tabs.add(tab);
                // tabs already holds the new tab, but saveTab skips every list entry with the same
                // title and puts the passed tab first, so the tab is stored once. Any older tab
                // with that title is dropped from the stored list.
                saveTab(tab);
                adapter.notifyDataSetChanged();
                // Reloading replaces the appended entry with the stored copies in sorted order and
                // updates the empty message.
                refreshTabs();
                dialog.dismiss();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton only returns the button after show(), so OK is disabled here, after the
            // dialog is shown, and the dialog is handed to TabNameWatcher.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            editText.addTextChangedListener(new TabNameWatcher(this, dialog));
        });

        adapter = new TabAdapter();
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The callback reaches this fragment's adapter, tabs and renaming flag through the static
        // accessors above, and saves or refreshes through them.
        DrawerTabTouchCallback touchCallback = new DrawerTabTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the request code openAppPicker passes to setTargetFragment, and pendingTab is
        // the tab that was opened there.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && pendingTab != null) {
            if (data != null) {
                ArrayList<String> itemData = data.getStringArrayListExtra("selected_items");
                DrawerFolderInfo folder = pendingTab;
                // The contents are rebuilt from scratch: every launcher activity whose package was
                // picked is added. A package with two launcher activities yields two shortcuts,
                // and a package name listed twice adds its activities twice.
                folder.contents.clear();
                Context context = getContext();
                List<LauncherActivityInfo> list = Utilities.getLauncherItems(context);
                // Every shortcut is built with the calling process's own user handle.
                UserHandle handle = android.os.Process.myUserHandle();
                for (int i = 0, count = list.size(); i < count; i++) {
                    LauncherActivityInfo info = list.get(i);
                    ComponentName componentName = info.getComponentName();
                    if (componentName == null)
                        continue;
                    for (String packageName : itemData) {
                        if (componentName.getPackageName().equals(packageName)) {
                            // Add the shortcut to the folder
                            AppInfo appInfo = new AppInfo(context, info, handle);
                            appInfo.title = info.getLabel();
                            ShortcutInfo favoriteInfo = new ShortcutInfo(appInfo);
                            favoriteInfo.componentName = componentName.flattenToShortString();
                            favoriteInfo.isDrawerFolder = true;
                            // Each shortcut goes at the current end, so the folder keeps the order
                            // of the launcher listing.
                            folder.add(favoriteInfo, folder.contents.size(), false);
                        }
                    }
                }
                // Saving puts this tab first in the stored list; tabs itself is not reloaded here.
                // Clearing pendingTab keeps a later result from filling the same tab again.
                saveTab(folder);
                pendingTab = null;
            }
        }
    }

    /**
     * Opens AppPickerFragment in place of this screen, preselecting the package of each shortcut
     * in the tab and skipping shortcuts with no target component. A null tab opens the picker with
     * nothing selected and leaves pendingTab as it was.
     */
    public final void openAppPicker(DrawerFolderInfo tab) {
        String name = AppPickerFragment.class.getName();
        Bundle bundle = new Bundle();
        Fragment fragment = new AppPickerFragment();

        ArrayList<String> packageNames = new ArrayList<>();

        if (tab != null) {
            for (ShortcutInfo item : tab.contents) {
                ComponentName componentName = item.getTargetComponent();

                if (componentName == null)
                    continue;
                packageNames.add(componentName.getPackageName());
            }

            pendingTab = tab;
        }

        bundle.putStringArrayList("selected_items", packageNames);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 2000);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        // The picker replaces the parent's container and goes on the back stack under its class
        // name, so Back returns to this screen.
        transaction.replace(R.id.container, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the tabs before the view exists, so emptyText is still null at this point.
        refreshTabs();
        // Soft input is restored to STATE_UNSPECIFIED in onDestroyView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Stores the passed tab first, followed by every tab in the list whose title differs from it,
     * replacing the stored list. Example: with tabs [A, B, C], saveTab(B2) where B2 is titled B
     * stores [B2, A, C]. With null, nothing is filtered out and the list is stored in its current
     * order.
     */
    public final void saveTab(DrawerFolderInfo tab) {
        boolean delete = false;

        // A null tab saves the current list as it is
        if (tab == null)
            delete = true;

        List<DrawerFolderInfo> newList = new ArrayList<>(), tabsList = new ArrayList<>();

        for (DrawerFolderInfo temp : tabs)
            if (delete || !tab.title.equals(temp.title))
                newList.add(temp);

        if (!delete)
            tabsList.add(tab);
        tabsList.addAll(newList);

        Utilities.saveDrawerTabs(tabsList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    /**
     * Binds rows straight from the enclosing tabs list.
     */
    class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final DrawerTabsFragment fragment = DrawerTabsFragment.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.drawer_tab_item, parent, false);
            return new TabViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TabViewHolder viewHolder = (TabViewHolder) holder;
            // position is captured by the click and rename handlers below, so the rename acts on
            // whatever tab sits at that index when OK is pressed.
            DrawerFolderInfo tab = tabs.get(position);
            final TextView title = viewHolder.itemView.findViewById(R.id.title);
            final CheckBox delete = viewHolder.itemView.findViewById(R.id.delete);
            final ImageView handle = viewHolder.itemView.findViewById(R.id.handle);

            title.setText(tab.title);
            handle.setOnTouchListener((v, event) -> {
                // Start a drag whenever the handle view is touched
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    itemTouchHelper.startDrag(viewHolder);
                return false;
            });
            // While the delete checkbox is shown and enabled, a tap toggles it; otherwise the tap
            // opens the app picker for this tab.
            viewHolder.itemView.setOnClickListener(v -> {
                if (delete.isEnabled() && delete.getVisibility() == View.VISIBLE)
                    delete.setChecked(!delete.isChecked());
                else
                    openAppPicker(tab); // Open the app picker for the selected tab
            });
            viewHolder.itemView.setOnLongClickListener(v -> {
                renaming = true;
                @SuppressLint("InflateParams")
                View dialogView = getLayoutInflater().inflate(R.layout.create_new_folder_dialog, null, false);
                final EditText editText = dialogView.findViewById(R.id.edit);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Custom content view for the dialog
                builder.setView(dialogView);
                builder.setTitle(R.string.pages_drawer_tabs_rename);
                // The renamed tab is a new object that carries the old tab's contents, sortIndex
                // and flags, because saveTab matches by title and would not replace an entry whose
                // title changed.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    DrawerFolderInfo newTab = new DrawerFolderInfo();
                    DrawerFolderInfo oldTab = tabs.get(position);
                    newTab.setTitle(editText.getText().toString());
                    newTab.contents = oldTab.contents;
                    newTab.sortIndex = oldTab.sortIndex;
                    newTab.flags = oldTab.flags;
                    tabs.add(newTab);
                    // This save stores the new tab ahead of the old one, which still has the old
                    // title.
                    saveTab(newTab);

                    // The old entry is dropped from tabs at its bound position. saveTab(null) then
                    // stores the list exactly as it stands, overwriting the previous write so the
                    // old title is gone.
                    if (position < tabs.size()) {
                        tabs.remove(position);
                        notifyItemRemoved(position);
                    }
                    saveTab(null);

                    adapter.notifyDataSetChanged();
                    // Reloading resorts the list, so the renamed tab returns to the slot given by
                    // its copied sortIndex.
                    refreshTabs();
                    renaming = false;

                    dialog.dismiss();
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    renaming = false;
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // As in the create dialog, OK starts disabled and the dialog is handed to
                // TabRenameWatcher.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                editText.addTextChangedListener(new TabRenameWatcher(this, dialog));
                // Returning true consumes the long click, so no regular click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    private static class TabViewHolder extends RecyclerView.ViewHolder {
        public TabViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the drawer tab switches and makes pref_hide_apps_main_page depend on
     * pref_show_zeroth_tab.
     */
    public static class TabPrefsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {
        /**
         * Runs before the show switch stores newValue. Turning it off disables and unchecks the
         * hide switch; turning it on only enables it. Returning true lets the new value be saved.
         */
        public static boolean onShowZerothTabChanged(SwitchPreference hidePrefs, Preference preference, Object newValue) {
            boolean val = (Boolean) newValue;
            hidePrefs.setEnabled(val);
            if (!val)
                hidePrefs.setChecked(false);
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            addPreferencesFromResource(R.xml.drawer_tabs_fragment_prefs);

            final SwitchPreference showPrefs =
                    findPreference("pref_show_zeroth_tab");

            SwitchPreference hidePrefs = findPreference("pref_hide_apps_main_page");

            // Sets the starting enabled state, because the listener only fires on later changes.
            hidePrefs.setEnabled(showPrefs.isChecked());
            showPrefs.setOnPreferenceChangeListener((preference, newValue) -> onShowZerothTabChanged(hidePrefs, preference, newValue));
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    }
}
