// Stand-in for Launcher3's ShortcutAndWidgetContainer: the items of one CellLayout, placed in its grid.
package com.android.launcher3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ShortcutAndWidgetContainer extends ViewGroup {
    int mCountX = 1, mCountY = 1;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    /**
     * HomeActions passes true when a hidden page is shown again and false after it faded out:
     * the page's items take touches and focus only while it is true.
     */
    public void setPageItemsHidden(boolean shown) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(shown);
            getChildAt(i).setFocusable(shown);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w / mCountX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h / mCountY, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cw = (r - l) / mCountX, ch = (b - t) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Every child fills exactly one cell with no gaps; Launcher3 also honours item spans
            // and cell spacing.
            child.layout(lp.cellX * cw, lp.cellY * ch, (lp.cellX + 1) * cw, (lp.cellY + 1) * ch);
        }
    }
}
