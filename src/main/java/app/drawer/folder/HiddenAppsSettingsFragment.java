/*
 * Builds its list in code. The launcher items feed a HideAppsAdapter whose checked set starts as
 * the stored hidden set. Each row click then toggles one component both in the adapter and in the
 * store.
 */
package app.drawer.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Utilities;

import java.util.ArrayList;

import projekt.launcher.utils.CustomAppFilter;

/**
 * Lists the installed apps; a tap hides or shows one in the drawer. The hidden ones are stored as
 * flattened component names in "all_apps_hide" (CustomAppFilter), which the drawer then leaves out.
 */
public class HiddenAppsSettingsFragment extends Fragment implements HideAppsAdapter.OnPositionClickListener {
    public HideAppsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The items are copied into a new ArrayList for the adapter, and the adapter is rebuilt
        // each time the view is created.
        adapter = new HideAppsAdapter(new ArrayList<>(Utilities.getLauncherItems(getContext())), this);
        adapter.checked.addAll(CustomAppFilter.getHiddenApps());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onPositionClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        String component = adapter.apps.get(position).getComponentName().flattenToString();
        // remove returns true when the app was checked, so a click on a hidden app shows it and a
        // click on a shown app hides it.
        boolean hide = !adapter.checked.remove(component);
        if (hide) adapter.checked.add(component);
        // Stores the set and reloads the launcher model, so the drawer drops or shows the app.
        CustomAppFilter.setAppHidden(getContext(), component, hide);
        // Redraws only the clicked row so its check box follows the set.
        adapter.notifyItemChanged(position);
    }
}
