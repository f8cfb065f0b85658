/*
 * A plain holder for one drawer tab or folder's title, ids and apps.
 */
package app.drawer.folder;

import com.android.launcher3.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer tab or folder. Stored as JSON by Utilities, where each app of contents is kept as its
 * flattened component name.
 */
public class DrawerFolderInfo {

    public CharSequence title;
    public List<ShortcutInfo> contents = new ArrayList<>();
    // A folder belongs to the tab whose tabId equals its parentTabId; -1 is none (the "all" tab).
    public int parentTabId = -1;
    // -1 until Utilities.setupDrawerTabId gives the tab one.
    public int tabId = -1;
    public int position;
    public int sortIndex;
    public int flags;

    public void setTitle(String title) {
        this.title = title;
    }

    public void add(ShortcutInfo item, int rank, boolean animate) {
        // rank is clamped into 0..size: rank 10 in a list of 3 appends at index 3, and a negative
        // rank inserts first.
        contents.add(Math.max(0, Math.min(rank, contents.size())), item);
    }
}
