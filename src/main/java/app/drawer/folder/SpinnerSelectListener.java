/*
 * Spinner listener for the folder edit dialog. It snapshots the stored tabs once, at construction.
 * Each selected row is mapped to a tab id and written straight into the folder object, and a real
 * change enables the dialog's OK button.
 */
package app.drawer.folder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the parent tab of the folder being edited. Rows follow DrawerFolderFragment.drawerTabs:
 * row 0 is "all" (no tab), then the stored tabs. A change enables the dialog's OK button.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    private final DrawerFolderInfo folder;
    private final AlertDialog dialog;
    private final List<DrawerFolderInfo> tabs = new ArrayList<>();

    public SpinnerSelectListener(DrawerFolderFragment.FolderAdapter adapter, DrawerFolderInfo folder, AlertDialog dialog) {
        this.folder = folder;
        this.dialog = dialog;
        // The leading null lines list indices up with spinner rows, so row n is stored tab n-1.
        tabs.add(null);
        tabs.addAll(Utilities.getDrawerTabs());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A row past the snapshot falls back to no tab, with id -1.
        DrawerFolderInfo tab = position < tabs.size() ? tabs.get(position) : null;
        int tabId = tab == null ? -1 : tab.tabId;
        // The comparison is with the folder's current value, so reselecting the same row leaves OK
        // as it was. This includes the selection the spinner reports on its first layout. For
        // example, with parentTabId 2, picking the row of the tab whose id is 2 changes nothing.
        if (tabId != folder.parentTabId) {
            folder.parentTabId = tabId;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
