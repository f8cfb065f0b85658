// Stand-in for Launcher3's PopupContainerWithArrow: the long-press popup of an item, listing its
// system shortcuts.
package com.android.launcher3.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

import java.util.ArrayList;
import java.util.List;

public class PopupContainerWithArrow extends AbstractFloatingView {
    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public static PopupContainerWithArrow getOpen(Launcher launcher) {
        // Null when another floating view is on top; Launcher3 still finds an open popup beneath
        // it.
        AbstractFloatingView view = getTopOpenView(launcher);
        return view instanceof PopupContainerWithArrow ? (PopupContainerWithArrow) view : null;
    }

    public void populateAndShow(BubbleTextView originalIcon, List<String> shortcutIds,
                                List<?> notificationKeys, ArrayList<SystemShortcut> systemShortcuts,
                                boolean isLongPress) {
        Launcher launcher = Launcher.getLauncher(getContext());
        Object tag = originalIcon.getTag();
        // shortcutIds, notificationKeys and isLongPress are ignored; Launcher3 also lists deep
        // shortcuts and notifications.
        for (SystemShortcut shortcut : systemShortcuts) {
            View.OnClickListener listener = shortcut.getOnClickListener(launcher, tag instanceof ItemInfo ? (ItemInfo) tag : null);
            if (listener != null) {
                addItem(shortcut.iconResId, shortcut.labelResId == 0 ? "" : getContext().getString(shortcut.labelResId), listener);
            }
        }
        int[] pos = new int[2];
        originalIcon.getLocationInWindow(pos);
        showAt(launcher, pos[0], pos[1] + originalIcon.getHeight());
    }
}
