// Stand-in for Launcher3's AbstractFloatingView: a popup or sheet shown over the home screen in
// the DragLayer; rows are added with addItem.
package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbstractFloatingView extends LinearLayout {
    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** What closing this view does; subclasses add to it (closeAllOpenViews goes through here). */
    public void handleClose(boolean animate) {
        close(animate);
    }

    /**
     * Here close itself fades the view out and removes it from its parent; in Launcher3 close
     * hands on to the abstract handleClose, which each subclass implements.
     */
    public void close(boolean animate) {
        mIsOpen = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        if (animate) animate().alpha(0f).setDuration(150).withEndAction(() -> parent.removeView(this)).start();
        else parent.removeView(this);
    }

    public static AbstractFloatingView getTopOpenView(Launcher launcher) {
        ViewGroup dragLayer = launcher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).mIsOpen) {
                return (AbstractFloatingView) child;
            }
        }
        return null;
    }

    public static void closeAllOpenViews(Launcher launcher, boolean animate) {
        AbstractFloatingView view;
        while ((view = getTopOpenView(launcher)) != null) view.handleClose(animate);
    }

    /** Adds a menu row with an icon (0 for none) and a label; a click closes this view first. */
    protected void addItem(int iconRes, CharSequence label, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad * 2, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        row.setText(label);
        row.setOnClickListener(v -> {
            close(true);
            if (listener != null) listener.onClick(v);
        });
        addView(row);
    }

    /** Shows this view as a menu card near (x, y) of the launcher's DragLayer. */
    protected void showAt(Launcher launcher, float x, float y) {
        setOrientation(VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(getResources().getDisplayMetrics().density * 8);
        setBackground(bg);
        setElevation(getResources().getDisplayMetrics().density * 4);
        ViewGroup dragLayer = launcher.getDragLayer();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        lp.leftMargin = (int) Math.max(0, Math.min(x, dragLayer.getWidth() - getMeasuredWidth()));
        lp.topMargin = (int) Math.max(0, Math.min(y, dragLayer.getHeight() - getMeasuredHeight()));
        dragLayer.addView(this, lp);
        mIsOpen = true;
    }
}
