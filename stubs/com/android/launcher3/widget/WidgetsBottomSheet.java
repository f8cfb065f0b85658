// Stand-in for Launcher3's WidgetsBottomSheet: a sheet about one item that slides up from the
// bottom of the home screen.
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

public class WidgetsBottomSheet extends AbstractFloatingView {
    protected final Launcher mLauncher;

    public WidgetsBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncher(context);
    }

    /**
     * itemInfo is unused, so the sheet stays empty; Launcher3 shows the widgets of the item's app.
     */
    public void populateAndShow(ItemInfo itemInfo) {
        onWidgetsBound();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mLauncher.getDragLayer().addView(this, lp);
        mIsOpen = true;
        setTranslationY(getResources().getDisplayMetrics().heightPixels);
        animate().translationY(0).setDuration(200).start();
    }

    /** Fills in the item's widget rows (none in this stand-in). */
    public void onWidgetsBound() {
    }
}
