// Stand-in for Launcher3's FolderIcon: the icon of a folder on the home screen.
package com.android.launcher3.folder;

import android.content.Context;
import android.widget.FrameLayout;

public class FolderIcon extends FrameLayout {
    public FolderIcon(Context context) {
        super(context);
    }
}
