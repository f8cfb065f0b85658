/*
 * An ItemInfo subclass that carries a reference to a SmartspaceView and sets an empty title in its
 * constructor.
 */
package app.drawer.folder;

import com.android.launcher3.ItemInfo;

import projekt.launcher.views.smartspace.SmartspaceView;

/**
 * Item data of the smartspace's hidden popup anchor, naming the smartspace it belongs to.
 */
public class SmartspaceTag extends ItemInfo {
    public final SmartspaceView view;

    public SmartspaceTag(SmartspaceView view) {
        this.view = view;
        title = "";
    }
}
