// Stand-in for Launcher3's Hotseat: the dock, one row of app icons at the bottom of the home screen;
// hidden while the app's Dock setting (pages_enable_dock) is off.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Hotseat extends FrameLayout {
    private final CellLayout mContent;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new CellLayout(context);
        mContent.setGridSize(LauncherAppState.getIDP(context).numHotseatIcons, 1);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!Utilities.getPrefs(context).getBoolean("pages_enable_dock", true)) setVisibility(GONE);
    }

    public CellLayout getLayout() {
        return mContent;
    }
}
