/*
 * Hosts the launcher's settings fragments in one container. It also keeps a static, process-wide
 * index from every keyed preference to the fragment class that shows it, which the search screen
 * reads. openFragment is the single way screens are swapped. The searching flag hides the
 * toolbar's search action while SearchFragment is shown, and the menu is rebuilt whenever that
 * flag changes through setSearching. Back from a screen shown without a back-stack entry goes to
 * the interface screen before it leaves the activity.
 */
package projekt.launcher.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;

import app.drawer.folder.DesktopSettingsFragment;
import app.drawer.folder.DockSettingsFragment;
import app.drawer.folder.DrawerSettingsFragment;
import app.drawer.folder.FontSettingsFragment;
import app.drawer.folder.InterfaceSettingsFragment;
import app.drawer.folder.RecentsSettingsFragment;
import app.drawer.folder.SearchFragment;
import projekt.launcher.R;
import projekt.launcher.fragments.behaviour.GesturesFragment;

/**
 * Hosts the settings screens in R.id.container, starting with the interface screen. The toolbar's
 * search action opens SearchFragment over the current screen.
 */
public class SettingsActivity extends AppCompatActivity {
    /** Every preference of the settings screens, with the screen that shows it (for search). */
    public static final LinkedHashMap<Preference, Class> searchablePreferences = new LinkedHashMap<>();

    /**
     * True while SearchFragment is shown; onCreateOptionsMenu reads it, so change it through
     * setSearching, which also rebuilds the menu.
     */
    public boolean searching;

    /** Shows the fragment in the container; with addToBackStack, Back returns to the screen before. */
    public static void openFragment(SettingsActivity activity, Fragment fragment, boolean addToBackStack) {
        // The four animations cover enter and exit plus the pop pair used when Back undoes a
        // back-stack entry.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.container, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same as openFragment.
     */
    public static void switchFragment(SettingsActivity activity, Fragment fragment, boolean addToBackStack) {
        openFragment(activity, fragment, addToBackStack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Up in the toolbar is routed to onBackPressed in onOptionsItemSelected, so both follow
        // the same rules.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The map is static, so only the first activity in the process inflates the screens; later
        // instances and recreations reuse the index.
        if (searchablePreferences.isEmpty()) indexPreferences(getApplicationContext());
        // Only on a fresh start: after recreation the FragmentManager restores the shown fragment
        // itself, and replacing it here would lose the user's screen.
        if (savedInstanceState == null) openFragment(this, new InterfaceSettingsFragment(), false);
    }

    /** Inflates every searchable screen once (the biometric-locked one is left out). */
    private static void indexPreferences(Context context) {
        // The screens are inflated without being attached to any fragment, only so their
        // preference trees can be read.
        PreferenceManager manager = new PreferenceManager(context);
        index(manager.inflateFromResource(context, R.xml.interface_preferences, null), InterfaceSettingsFragment.class);
        index(manager.inflateFromResource(context, R.xml.gestures_preferences, null), GesturesFragment.class);
        index(manager.inflateFromResource(context, R.xml.typography_preferences, null), FontSettingsFragment.class);
        index(manager.inflateFromResource(context, R.xml.desktop_preferences, null), DesktopSettingsFragment.class);
        index(manager.inflateFromResource(context, R.xml.drawer_preferences, null), DrawerSettingsFragment.class);
        index(manager.inflateFromResource(context, R.xml.dock_preferences, null), DockSettingsFragment.class);
        index(manager.inflateFromResource(context, R.xml.recents_preferences, null), RecentsSettingsFragment.class);
    }

    /**
     * Walks the tree depth first. Groups such as categories are not stored themselves, only their
     * keyed leaves, and preferences without a key are skipped. The map is keyed by Preference
     * object, so the same key on two screens gives two entries.
     */
    private static void index(PreferenceGroup group, Class screen) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) index((PreferenceGroup) preference, screen);
            else if (preference.getKey() != null) searchablePreferences.put(preference, screen);
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!searching)
            menu.add(Menu.NONE, R.id.action_search, Menu.NONE, android.R.string.search_go)
                    .setIcon(R.drawable.ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Ignored while a search is already shown, so repeated taps cannot stack several
        // SearchFragments on the back stack.
        if (item.getItemId() == R.id.action_search && !searching) {
            setSearching(true);
            switchFragment(this, new SearchFragment(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sub-screens opened without a back-stack entry return to the interface screen first. */
    @Override
    public void onBackPressed() {
        // With an empty back stack, super would close the activity. Any other screen is swapped
        // for the interface screen instead, so Back goes from a sub-screen to the interface screen
        // and only then out.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0
                && !(manager.findFragmentById(R.id.container) instanceof InterfaceSettingsFragment))
            openFragment(this, new InterfaceSettingsFragment(), false);
        else
            super.onBackPressed();
    }
}
