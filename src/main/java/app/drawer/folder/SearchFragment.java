/*
 * Searches the settings by title. The SearchView built in onCreateOptionsMenu passes each text
 * change to onQueryTextChange, which filters SettingsActivity.searchablePreferences and hands the
 * matches to the adapter. The adapter diffs the old and new result maps with DiffUtil and shows
 * each match with its icon, title and a readable section name; a tap opens the class the
 * preference belongs to. Closing the search or choosing a result pops the back stack and hides the
 * keyboard, and onStop clears the activity's searching state. onQueryTextChange relies on
 * resultsView, notFoundContainer and adapter from onCreateView.
 */
package app.drawer.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {
    public static final String TAG = "nA";

    public RecyclerView resultsView;
    public SearchResultsAdapter adapter;
    public LinearLayout notFoundContainer;

    public SearchView searchView;

    @Override
    public void onStop() {
        // getActivity is null once the fragment is detached, hence the check; the cast assumes a
        // SettingsActivity host.
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null)
            activity.setSearching(false);
        // Runs the parent onStop, which sets the flag the fragment lifecycle checks after onStop.
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Enable the options menu once and refresh it when the fragment is shown
        setHasOptionsMenu(true);

        // Inflated with no parent, so the root's XML layout parameters are not applied here.
        View view = layoutInflater.inflate(R.layout.search_fragment, null, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // The adapter starts empty; rows appear only after the first query change.
        adapter = new SearchResultsAdapter();
        resultsView = view.findViewById(R.id.recycler_view);
        resultsView.setAdapter(adapter);
        resultsView.setLayoutManager(linearLayoutManager);

        notFoundContainer = view.findViewById(R.id.search_not_found_container);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.search_menu_activity, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is taken here because its action view exists only once the menu is inflated;
        // the query listener is registered on it further down.
        searchView = (SearchView) item.getActionView();

        int textColor = ColorUtils.getTextColor(getActivity());
        // The close button and setSearchHintColor get the settings icon color, while typed text,
        // hint text and cursor get the theme text color.
        int iconColor = getResources().getColor(R.color.settings_icon_color);

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);

        closeButton.setColorFilter(iconColor);

        searchText.setHintTextColor(textColor);
        searchText.setTextColor(textColor);

        Utilities.setSearchHintColor(searchView, iconColor);
        Utilities.setCursorColor(searchText, textColor);

        // Returning true tells SearchView the close was handled, so it skips its default
        // clear-and-iconify; false is returned only when no activity is attached.
        searchView.setOnCloseListener(() -> {
            SettingsActivity activity = (SettingsActivity) getActivity();
            boolean result = false;
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();

                activity.invalidateOptionsMenu();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = activity.getCurrentFocus();
                // When nothing has focus a new View is used; being unattached, its window token is
                // null.
                if (focusedView == null) {
                    focusedView = new View(activity);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                result = true;
            }
            return result;
        });

        // Integer.MAX_VALUE removes the width cap so the field can span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        // Iconified by default but expanded and focused at once, so the field opens ready for
        // typing, after which the keyboard is forced open.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lower-casing both query and titles makes matching case-insensitive: "grid" matches the
        // title "Grid size".
        String query = newText.toLowerCase();
        // A LinkedHashMap keeps matches in the order of searchablePreferences, which becomes the
        // order of the list.
        LinkedHashMap<Preference, Class> results = new LinkedHashMap<>();
        LinkedHashMap<Preference, Class> toCheck = SettingsActivity.searchablePreferences;

        // this makes sure the user can only search for preferences that are visible
        for (Map.Entry<Preference, Class> entry : toCheck.entrySet()) {
            Preference preference = entry.getKey();
            Class fragment = entry.getValue();

            // as some preferences are only shown when a certain feature is enabled or not we need to filter them out
            if (preference != null) {
                // without a running launcher every preference is skipped
                boolean shouldSkipPreference = true;
                Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
                if (launcher != null) {
                    shouldSkipPreference = false;
                    // The cast assumes the running launcher is a ProjektLauncher. A preference is
                    // dropped when its key equals any hidden key, and a null preference key never
                    // matches since equals(null) is false.
                    List<String> hiddenPrefKeys = ((ProjektLauncher) launcher).getHiddenPreferenceKeys();

                    for (String key : hiddenPrefKeys) {
                        if (key.equals(preference.getKey())) {
                            shouldSkipPreference = true;
                            break;
                        }
                    }
                }

                if (shouldSkipPreference) {
                    continue;
                }

                CharSequence preferenceTitle = preference.getTitle();
                String title = preferenceTitle != null ? preferenceTitle.toString().toLowerCase() : "";
                // An empty query or an untitled preference never matches; containsKey keeps the
                // first class found for a preference.
                if (!TextUtils.isEmpty(query) &&
                        !TextUtils.isEmpty(title) &&
                        title.contains(query) &&
                        !results.containsKey(preference)) {
                    results.put(preference, fragment);
                }
            }
        }

        // Clearing the field shows the empty list and hides the not-found message, so a blank
        // query gives a blank screen rather than an error.
        if (TextUtils.isEmpty(newText)) {
            results.clear();
            resultsView.setVisibility(View.VISIBLE);
            notFoundContainer.setVisibility(View.GONE);
        } else {
            // Example: typing "xyz" with no matching title hides the list and puts "xyz" into the
            // pref_search_not_found message.
            if (results.isEmpty() && !TextUtils.isEmpty(newText)) {
                resultsView.setVisibility(View.GONE);
                notFoundContainer.setVisibility(View.VISIBLE);

                TextView searchNotFoundText = notFoundContainer.findViewById(R.id.search_not_found);
                searchNotFoundText.setText(getResources().getString(R.string.pref_search_not_found, newText));
            } else {
                resultsView.setVisibility(View.VISIBLE);
                notFoundContainer.setVisibility(View.GONE);
            }
        }

        // Runs in every branch, so the adapter always follows the latest query, down to zero
        // items.
        adapter.updateItems(results);

        return true;
    }

    /**
     * Plain holder; binding looks its views up by id on every bind.
     */
    private static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public SearchResultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Results are held in a map in display order and reached by position through copies of its
     * keys or values.
     */
    private class SearchResultsAdapter extends RecyclerView.Adapter {
        public LinkedHashMap<Preference, Class> items = new LinkedHashMap<>();

        public final void updateItems(LinkedHashMap<Preference, Class> newItems) {
            // The diff has to run before items is cleared, because the callback reads this same
            // map as the old list; clearing first would diff against nothing.
            SearchResultsDiffCallback searchResultsDiffCallback = new SearchResultsDiffCallback(items, newItems);

            DiffUtil.calculateDiff(searchResultsDiffCallback)
                    .dispatchUpdatesTo(this);

            items.clear();
            // putAll copies the entries, so the adapter does not share the caller's map.
            items.putAll(newItems);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.search_item, parent, false);
            return new SearchResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;

            // Keys and values are copied into parallel lists in insertion order, so one index
            // picks a matching preference and class; each bind pays for both copies.
            List<Preference> preferenceKeys = new ArrayList<>(items.keySet());
            List<Class> fragments = new ArrayList<>(items.values());

            Preference preference = preferenceKeys.get(position);
            Class fragment = fragments.get(position);

            // The simple name is kept apart for the error log because fragmentName may be replaced
            // by a display string.
            String fragmentSimpleName = fragment.getSimpleName();
            String fragmentName = fragment.getSimpleName();

            // Known settings classes show a localized section title as the summary; any other
            // class shows its simple name.
            switch (fragmentName) {
                case "IconographyFragment":
                    fragmentName = getString(R.string.home_category_theme_subcategory_iconography);
                    break;
                case "ColorFragment":
                    fragmentName = getString(R.string.home_category_theme_subcategory_colors);
                    break;
                case "FontSettingsFragment":
                    fragmentName = getString(R.string.home_category_theme_subcategory_typography);
                    break;
                case "GridFragment":
                    fragmentName = getString(R.string.home_category_layout_subcategory_grids);
                    break;
                case "InterfaceSettingsFragment":
                    fragmentName = getString(R.string.home_category_layout_subcategory_interface);
                    break;
                case "WidgetFragment":
                    fragmentName = getString(R.string.home_category_layout_subcategory_widgets);
                    break;
                case "AnimationsFragment":
                    fragmentName = getString(R.string.home_category_behaviour_subcategory_animations);
                    break;
                case "GesturesFragment":
                    fragmentName = getString(R.string.home_category_behaviour_subcategory_gestures);
                    break;
                case "DockSettingsFragment":
                    fragmentName = getString(R.string.section_dock);
                    break;
                case "DesktopSettingsFragment":
                    fragmentName = getString(R.string.section_desktop);
                    break;
                case "DrawerSettingsFragment":
                    fragmentName = getString(R.string.section_drawer);
                    break;
                case "RecentsSettingsFragment":
                    fragmentName = getString(R.string.pref_recents_title);
                    break;
                case "DebuggingFragment":
                    fragmentName = getString(R.string.home_category_advanced_subcategory_debugging);
                    break;
                case "BackupResetActivity":
                    fragmentName = getString(R.string.home_category_backup_reset_subcategory_backup_reset);
                    break;
            }

            Drawable drawable = preference.getIcon();
            CharSequence title = preference.getTitle();

            TextView titleTV = searchResultViewHolder.itemView.findViewById(R.id.title);
            TextView summaryTV = searchResultViewHolder.itemView.findViewById(R.id.summary);
            ImageView iconIV = searchResultViewHolder.itemView.findViewById(R.id.icon);

            titleTV.setText(title);
            summaryTV.setText(fragmentName);
            iconIV.setImageDrawable(drawable);

            // A tap creates a new instance of the stored class through its no-argument
            // constructor, pops the search screen, switches to that fragment and hides the
            // keyboard.
            searchResultViewHolder.itemView.setOnClickListener(v -> {
                SettingsActivity activity = (SettingsActivity) getActivity();
                if (activity != null) {
                    try {
                        Fragment frag = (Fragment) fragment.newInstance();
                        if (frag != null) {
                            activity.getSupportFragmentManager().popBackStack();
                            SettingsActivity.switchFragment(activity, frag, false);

                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            View focusedView = activity.getCurrentFocus();
                            if (focusedView == null) {
                                focusedView = new View(activity);
                            }
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                        }
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {
                        // Instantiation and access failures are only logged; the search results
                        // stay on screen.
                        Log.e(TAG, "failed to launch fragment " + fragmentSimpleName, e);
                    }
                }
            });
        }
    }

    /**
     * Items are the same when their Preferences are equal; contents are the same when their getKey()
     * values are equal.
     */
    private static class SearchResultsDiffCallback extends DiffUtil.Callback {
        public final LinkedHashMap<Preference, Class> oldItems;
        public final LinkedHashMap<Preference, Class> newItems;

        public SearchResultsDiffCallback(LinkedHashMap<Preference, Class> oldItems, LinkedHashMap<Preference, Class> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Each comparison copies both key sets to reach one position, so a diff repeats this
            // work for every compared pair.
            List oldKeys = new ArrayList<>(oldItems.keySet());
            List newKeys = new ArrayList<>(newItems.keySet());

            Preference oldItem = (Preference) oldKeys.get(oldItemPosition);
            Preference newItem = (Preference) newKeys.get(newItemPosition);

            // DiffUtil uses this to keep rows that survive a query change and to animate only the
            // added or removed ones.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            List oldKeys = new ArrayList<>(oldItems.keySet());
            List newKeys = new ArrayList<>(newItems.keySet());

            Preference oldItem = (Preference) oldKeys.get(oldItemPosition);
            Preference newItem = (Preference) newKeys.get(newItemPosition);

            // Contents count as unchanged when both keys are equal, so a kept row is not rebound.
            String oldItemKey = oldItem.getKey();
            String newItemKey = newItem.getKey();

            // Throws NullPointerException if the old item's getKey() is null.
            return oldItemKey.equals(newItemKey);
        }
    }
}
