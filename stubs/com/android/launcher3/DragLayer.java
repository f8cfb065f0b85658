// Stand-in for Launcher3's DragLayer: the root of the home screen. It hands the window insets to
// every Insettable view, closes open popups/sheets on an outside touch, and passes home-screen
// touches to the launcher's gesture listener (swipe up opens the drawer when there is none).
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout implements Insettable {
    private final Rect mInsets = new Rect();
    private float mDownY;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        setInsets(new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
        return insets;
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        dispatchInsets(this, insets);
    }

    private static void dispatchInsets(ViewGroup parent, Rect insets) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Insettable) ((Insettable) child).setInsets(insets);
            else if (child instanceof ViewGroup) dispatchInsets((ViewGroup) child, insets);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Launcher launcher = Launcher.getLauncher(getContext());
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            AbstractFloatingView open = AbstractFloatingView.getTopOpenView(launcher);
            if (open != null && !isEventOver(open, ev)) {
                AbstractFloatingView.closeAllOpenViews(launcher, true);
                return true;
            }
        }
        if (!launcher.isInState(LauncherState.NORMAL) || AbstractFloatingView.getTopOpenView(launcher) != null) {
            return false;
        }
        if (launcher.mGestureListener != null) return launcher.mGestureListener.onTouch(this, ev);
        // With no gesture listener, this stub opens the drawer when a drag goes more than four
        // touch slops upward; Launcher3 hands such swipes to its touch controllers.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && mDownY - ev.getY() > 4 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            launcher.getStateManager().goToState(LauncherState.ALL_APPS);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Kept (true) so a touch that no child takes still reaches the gesture listener.
        Launcher launcher = Launcher.getLauncher(getContext());
        if (launcher.mGestureListener == null) return false;
        launcher.mGestureListener.onTouch(this, ev);
        return true;
    }

    private static boolean isEventOver(View view, MotionEvent ev) {
        Rect r = new Rect();
        view.getHitRect(r);
        return r.contains((int) ev.getX(), (int) ev.getY());
    }
}
