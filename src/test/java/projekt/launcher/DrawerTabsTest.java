/*
 * Robolectric tests for drawer tabs, drawer folders and overview items. They drive the settings
 * screens through SettingsActivity and check both the stored values and what the launcher's drawer
 * shows. Helpers from SettingsTest open a screen and fetch dialogs. The helpers here lay lists out
 * so their rows exist, type into name dialogs, reach the ItemTouchHelper callback, pick apps
 * through AppPickerFragment and switch drawer tabs. Most steps idle the main looper afterwards, so
 * posted work such as fragment transactions has run before the next check.
 */
package projekt.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static projekt.launcher.SettingsTest.dialog;
import static projekt.launcher.SettingsTest.open;
import static projekt.launcher.SettingsTest.shown;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.DrawerTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawer.folder.AppPickerFragment;
import app.drawer.folder.DrawerFolderFragment;
import app.drawer.folder.DrawerFolderInfo;
import app.drawer.folder.DrawerTabsFragment;
import app.drawer.folder.OverviewCustomizeFragment;
import projekt.launcher.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTabsTest {

    /** The screen's own list (not the one of its preference pane). */
    static RecyclerView list(View screen) {
        // A screen that is itself a RecyclerView is used as it is; otherwise the first
        // RecyclerView among its direct children is taken.
        RecyclerView list = screen instanceof RecyclerView ? (RecyclerView) screen : null;
        for (int i = 0; list == null; i++)
            if (((ViewGroup) screen).getChildAt(i) instanceof RecyclerView) list = (RecyclerView) ((ViewGroup) screen).getChildAt(i);
        // Measuring and laying out on a fixed 1080 by 1920 area makes the list bind its rows, so
        // getChildAt and findViewHolderForAdapterPosition return views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the add dialog, types name; true if OK was enabled (then pressed). */
    static boolean add(View screen, String name) {
        screen.findViewById(R.id.create_button).performClick();
        return type(dialog(), name);
    }

    /**
     * Returns whether OK was enabled once the name was set, which shows whether the dialog
     * accepted it; a rejected name is dismissed, so no dialog stays open.
     */
    static boolean type(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        boolean enabled = ok.isEnabled();
        if (enabled) ok.performClick(); else dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return enabled;
    }

    /** The drag and swipe rules the screen joined to its list. */
    static ItemTouchHelper.Callback touch(ItemTouchHelper helper) {
        // The callback is read by reflection so tests can call onMove and onSwiped directly
        // instead of simulating drags.
        return ReflectionHelpers.getField(helper, "mCallback");
    }

    /**
     * The looper is idled on both sides and the spinner laid out, so the selection is applied and
     * delivered before the caller goes on.
     */
    static void select(Spinner spinner, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        spinner.setSelection(row);
        spinner.measure(0, 0);
        spinner.layout(0, 0, 500, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Titles are CharSequences, so they are compared with contentEquals; a missing title fails the
     * test.
     */
    static DrawerFolderInfo find(List<DrawerFolderInfo> items, String title) {
        for (DrawerFolderInfo item : items) if (title.contentEquals(item.title)) return item;
        throw new AssertionError(title + " not stored");
    }

    static List<String> titles(List<DrawerFolderInfo> items) {
        List<String> titles = new ArrayList<>();
        for (DrawerFolderInfo item : items) titles.add(item.title.toString());
        return titles;
    }

    /** Taps row, ticks the app at pickRow in the picker and goes back. */
    static void pickApp(SettingsActivity activity, View row, int pickRow) {
        row.performClick();
        AppPickerFragment picker = (AppPickerFragment) shown(activity);
        list(picker.getView()).getChildAt(pickRow).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer of home and taps its tab at index; the drawer's list. */
    static AlphabeticalAppsList showTab(ProjektLauncher home, int index) {
        // Goes to ALL_APPS without animation, finds the tab strip among the drawer's children and
        // clicks its child at index; index 0 is the All apps tab.
        home.getStateManager().goToState(LauncherState.ALL_APPS, false, null);
        ViewGroup drawer = home.getAppsView();
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (drawer.getChildAt(i) instanceof DrawerTabs) ((DrawerTabs) drawer.getChildAt(i)).getChildAt(index).performClick();
        return home.getAppsView().getApps();
    }

    @Test
    public void tabsAddRenameReorderRemoveAndShowInDrawer() {
        Host.installApp("com.example.camera", "Camera");
        Host.installApp("com.example.mail", "Mail");
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        SettingsActivity activity = open(new DrawerTabsFragment());
        DrawerTabsFragment screen = (DrawerTabsFragment) shown(activity);
        // A blank name is refused, Work is added, a second Work is refused, and after Games the
        // list reads Games, Work.
        assertFalse(add(screen.getView(), " "));
        assertTrue(add(screen.getView(), "Work"));
        assertFalse(add(screen.getView(), "Work"));
        assertTrue(add(screen.getView(), "Games"));
        assertEquals(Arrays.asList("Games", "Work"), titles(screen.tabs));

        // Row 1 is Work; the picker's first row, Camera, is ticked and saved into the stored Work
        // tab.
        pickApp(activity, list(screen.getView()).getChildAt(1), 0);
        screen = (DrawerTabsFragment) shown(activity);
        DrawerFolderInfo work = find(Utilities.getDrawerTabs(), "Work");
        assertEquals("com.example.camera", work.contents.get(0).getTargetComponent().getPackageName());

        RecyclerView tabs = list(screen.getView());
        // A long press on Work opens the rename dialog: Games is refused because it exists, and
        // Office is accepted and keeps Work's one app.
        tabs.getChildAt(1).performLongClick();
        assertFalse(type(dialog(), "Games"));
        tabs.getChildAt(1).performLongClick();
        assertTrue(type(dialog(), "Office"));
        assertEquals(1, find(Utilities.getDrawerTabs(), "Office").contents.size());

        ItemTouchHelper.Callback touch = touch(screen.itemTouchHelper);
        tabs = list(screen.getView());
        // Moving row 0 (Games) onto row 1 stores new positions: Games 1, Office 0.
        touch.onMove(tabs, tabs.findViewHolderForAdapterPosition(0), tabs.findViewHolderForAdapterPosition(1));
        for (DrawerFolderInfo tab : Utilities.getDrawerTabs())
            assertEquals(tab.title.toString().equals("Games") ? 1 : 0, tab.position);

        // The drawer shows All apps, Office, Games; Office holds Camera only.
        List<AppInfo> shownApps = showTab(home, 1).mFilteredApps;
        assertEquals(1, shownApps.size());
        assertEquals("com.example.camera", shownApps.get(0).componentName.getPackageName());

        tabs = list(screen.getView());
        // The first swipe is cancelled with the negative button and both tabs stay; the second is
        // confirmed and removes one.
        touch.onSwiped(tabs.findViewHolderForAdapterPosition(0), 0);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Utilities.getDrawerTabs().size());
        touch.onSwiped(tabs.findViewHolderForAdapterPosition(0), 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Utilities.getDrawerTabs().size());
    }

    @Test
    public void rowsPickForReloadedTabsAfterSwipe() {
        Host.installApp("com.example.camera", "Camera");
        Host.installApp("com.example.mail", "Mail");
        SettingsActivity activity = open(new DrawerTabsFragment());
        DrawerTabsFragment screen = (DrawerTabsFragment) shown(activity);
        // Three tabs are made, then the middle one, Old, is removed. The rows must follow the
        // reloaded list, so row 1 is now Work and row 0 Games.
        for (String name : new String[]{"Games", "Old", "Work"}) add(screen.getView(), name);
        RecyclerView tabs = list(screen.getView());
        touch(screen.itemTouchHelper).onSwiped(tabs.findViewHolderForAdapterPosition(1), 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Work (row 1) gets the picker's second app, Mail, and Games (row 0) gets the first,
        // Camera.
        pickApp(activity, list(screen.getView()).findViewHolderForAdapterPosition(1).itemView, 1);
        screen = (DrawerTabsFragment) shown(activity);
        pickApp(activity, list(screen.getView()).findViewHolderForAdapterPosition(0).itemView, 0);
        assertEquals("com.example.mail", find(Utilities.getDrawerTabs(), "Work").contents.get(0).getTargetComponent().getPackageName());
        assertEquals("com.example.camera", find(Utilities.getDrawerTabs(), "Games").contents.get(0).getTargetComponent().getPackageName());
    }

    @Test
    public void zerothTabSwitchGovernsHidingMainPageApps() {
        // The switches live in a nested preference fragment in R.id.config.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) shown(open(new DrawerTabsFragment()))
                .getChildFragmentManager().findFragmentById(R.id.config);
        SwitchPreference hide = prefs.findPreference("pref_hide_apps_main_page");
        hide.setChecked(true);
        // Toggling the zeroth tab switch disables and unchecks the hide-on-main-page switch.
        prefs.findPreference("pref_show_zeroth_tab").performClick();
        assertFalse(hide.isEnabled());
        assertFalse(hide.isChecked());
    }

    @Test
    public void foldersAddRenameWithTabPickAppsAndShowInTheTab() {
        ComponentName mail = Host.installApp("com.example.mail", "Mail");
        // Stores a Work tab that holds Mail directly as JSON, so the folder dialog's spinner has a
        // tab to offer.
        App.getPreferences().edit().putString("pref_drawer_tabs", "[{title: Work, contents: ['" + mail.flattenToString() + "']}]").commit();
        SettingsActivity activity = open(new DrawerFolderFragment());
        DrawerFolderFragment screen = (DrawerFolderFragment) shown(activity);
        assertTrue(add(screen.getView(), "Zed"));
        assertTrue(add(screen.getView(), "Alpha"));
        assertEquals(Arrays.asList("Alpha", "Zed"), titles(screen.drawerFolders));

        list(screen.getView()).getChildAt(1).performLongClick();
        AlertDialog rename = dialog();
        Spinner spinner = rename.findViewById(R.id.spinner);
        // Row 1 is Zed; choosing spinner row 1 and renaming to Zulu stores the Work tab's id as
        // the folder's parent.
        select(spinner, 1);
        assertTrue(type(rename, "Zulu"));
        assertEquals(Utilities.getDrawerTabs().get(0).tabId, find(Utilities.getDrawerFolders(), "Zulu").parentTabId);

        pickApp(activity, list(screen.getView()).getChildAt(1), 0);
        assertEquals("com.example.mail", find(Utilities.getDrawerFolders(), "Zulu").contents.get(0).getTargetComponent().getPackageName());
        // After the back press the screen holds one child fragment, so returning from the picker
        // left none behind.
        assertEquals(1, screen.getChildFragmentManager().getFragments().size());

        // Tab Work shows folder Zulu and not Mail beside it; a tap on Zulu shows Mail.
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        AlphabeticalAppsList drawer = showTab(home, 1);
        // Mail is in folder Zulu, so the Work tab lists the folder and no loose apps.
        assertEquals(List.of("Zulu"), titles(drawer.mFolders));
        assertTrue(drawer.mFilteredApps.isEmpty());
        // Tapping the folder row narrows the tab to the folder's contents.
        list(home.getAppsView().getActiveRecyclerView()).getChildAt(0).performClick();
        assertEquals(mail, drawer.mFilteredApps.get(0).componentName);
    }

    @Test
    public void overviewDefaultsAddReorderAndDeletable() {
        SettingsActivity activity = open(new OverviewCustomizeFragment());
        OverviewCustomizeFragment screen = (OverviewCustomizeFragment) shown(activity);
        // There are five default entries, each action:position; widgets is already in use, so it
        // is not offered for adding.
        assertEquals(Arrays.asList("wallpaper:0", "widgets:1", "iconpack:2", "edit_page:3", "settings:4"), screen.selectedItems);
        assertFalse(Arrays.asList(screen.availableActions).contains("widgets"));

        screen.getView().findViewById(R.id.create_button).performClick();
        AlertDialog add = dialog();
        Spinner spinner = add.findViewById(R.id.spinner);
        // Spinner row 1 is added as the sixth entry and saved under key_overview_items.
        select(spinner, 1);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.getPreferences().getStringSet("key_overview_items", null).contains(screen.selectedItems.get(5)));

        RecyclerView items = list(screen.getView());
        // Moving row 0 onto row 1 is stored: a screen opened afresh reads widgets:0, wallpaper:1.
        touch(screen.itemTouchHelper).onMove(items, items.findViewHolderForAdapterPosition(0), items.findViewHolderForAdapterPosition(1));
        activity = open(new OverviewCustomizeFragment());
        screen = (OverviewCustomizeFragment) shown(activity);
        assertEquals("widgets:0", screen.selectedItems.get(0));
        assertEquals("wallpaper:1", screen.selectedItems.get(1));
        items = list(screen.getView());
        // The widgets row, now first, cannot be deleted, while rows 2 and 5, including the added
        // entry, can.
        assertFalse(((CheckBox) items.getChildAt(0).findViewById(R.id.delete)).isEnabled());
        assertTrue(((CheckBox) items.getChildAt(2).findViewById(R.id.delete)).isEnabled());
        assertTrue(((CheckBox) items.getChildAt(5).findViewById(R.id.delete)).isEnabled());
    }
}
