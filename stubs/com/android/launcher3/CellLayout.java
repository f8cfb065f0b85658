// Stand-in for Launcher3's CellLayout: one grid page of the workspace (or the hotseat row).
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CellLayout extends ViewGroup {
    /**
     * These params hold only a cell position with no span, so each item takes one cell, unlike
     * Launcher3's, which also carry cellHSpan and cellVSpan.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int cellX, cellY;

        public LayoutParams(int cellX, int cellY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }

    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        InvariantDeviceProfile idp = LauncherAppState.getIDP(context);
        setGridSize(idp.numColumns, idp.numRows);
        addView(mShortcutsAndWidgets);
    }

    public void setGridSize(int x, int y) {
        mShortcutsAndWidgets.mCountX = x;
        mShortcutsAndWidgets.mCountY = y;
        requestLayout();
    }

    public int getCountX() {
        return mShortcutsAndWidgets.mCountX;
    }

    public int getCountY() {
        return mShortcutsAndWidgets.mCountY;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public void addViewToCell(View view, int cellX, int cellY) {
        mShortcutsAndWidgets.addView(view, new LayoutParams(cellX, cellY));
    }

    public void removeAllItems() {
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
    }
}
