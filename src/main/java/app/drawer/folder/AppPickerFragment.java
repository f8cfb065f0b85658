/*
 * Keeps the chosen apps as package names in packages, while the adapter's checked set holds
 * flattened component names for the rows shown. onCreate seeds packages from the arguments and
 * onCreateView marks every matching row. A click toggles a whole package, and onDestroy sends the
 * package list back.
 */
package app.drawer.folder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the installed apps with check boxes, starting from the package names in the argument
 * "selected_items". When the picker closes, the checked package names go back to the target
 * fragment as "selected_items" with its request code.
 */
public class AppPickerFragment extends Fragment implements HideAppsAdapter.OnPositionClickListener {
    /**
     * The LinkedHashSet holds no duplicates and returns the names in the order they were first
     * chosen.
     */
    public final Set<String> packages = new LinkedHashSet<>();
    public HideAppsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no list, the picker starts with nothing checked.
        ArrayList<String> selected = getArguments() == null ? null : getArguments().getStringArrayList("selected_items");
        if (selected != null) packages.addAll(selected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new HideAppsAdapter(new ArrayList<>(Utilities.getLauncherItems(getContext())), this);
        // A package with two launcher activities gets both rows checked, since checks go by
        // package.
        for (LauncherActivityInfo app : adapter.apps)
            if (packages.contains(app.getComponentName().getPackageName()))
                adapter.checked.add(app.getComponentName().flattenToString());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onPositionClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        String pkg = adapter.apps.get(position).getComponentName().getPackageName();
        // remove returns true when the package was already chosen, so a click on a chosen app
        // unchecks it; otherwise the package is added and checked.
        boolean check = !packages.remove(pkg);
        if (check) packages.add(pkg);
        // Every launcher activity of the package follows the package's state.
        for (LauncherActivityInfo app : adapter.apps) {
            if (!app.getComponentName().getPackageName().equals(pkg)) continue;
            String component = app.getComponentName().flattenToString();
            if (check) adapter.checked.add(component); else adapter.checked.remove(component);
        }
        // A full refresh is needed because one click can change several rows of the same package.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Fragment target = getTargetFragment();
        // Only answered while the target is back on screen (not when the whole activity closes).
        if (target != null && target.isAdded()) target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_items", new ArrayList<>(packages)));
    }
}
