// Stand-in for Launcher3's Workspace: the home screen pages (CellLayouts) side by side, paged by
// horizontal swipes.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.android.launcher3.pageindicators.PageIndicator;

public class Workspace extends ViewGroup {
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private int mCurrentPage;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private PageIndicator mPageIndicator;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageIndicator(PageIndicator indicator) {
        mPageIndicator = indicator;
        indicator.setMarkersCount(getChildCount());
        indicator.setActiveMarker(mCurrentPage);
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** The item view (on a page or in the hotseat) whose tag is tag, or null. */
    public View getViewForTag(Object tag) {
        Hotseat hotseat = Launcher.getLauncher(getContext()).getHotseat();
        for (int i = 0; i <= getChildCount(); i++) {
            ViewGroup items = (i < getChildCount() ? (CellLayout) getChildAt(i) : hotseat.getLayout()).getShortcutsAndWidgets();
            for (int j = 0; j < items.getChildCount(); j++) {
                if (items.getChildAt(j).getTag() == tag) return items.getChildAt(j);
            }
        }
        return null;
    }

    /** The icon pack choice is a dialog here, so leaving icon-pack mode only runs onExit. */
    public void exitIconPackMode(Runnable onExit) {
        post(onExit);
    }

    public void moveToDefaultScreen() {
        snapToPage(0);
    }

    /** The overlay (feed) sits left of the first page; the workspace goes to its edge. */
    public void scrollToOverlay() {
        snapToPage(0);
    }

    public void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        mCurrentPage = page;
        mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
        if (mPageIndicator != null) mPageIndicator.setActiveMarker(page);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop
                    && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // No bounds while dragging, so the pages can move past the first or last one until
                // ACTION_UP snaps back; Launcher3's PagedView damps that as overscroll.
                scrollBy((int) (mLastX - ev.getX()), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - mDownX;
                // Pages by distance only: on a 1080 px page a drag over 270 px moves one page, and
                // snapToPage clamps past either end; Launcher3 also pages on a quick fling.
                snapToPage(Math.abs(dx) > getWidth() / 4f ? mCurrentPage + (dx < 0 ? 1 : -1) : mCurrentPage);
                mDragging = false;
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.layout(i * w + getPaddingLeft(), getPaddingTop(), (i + 1) * w - getPaddingRight(), b - t - getPaddingBottom());
        }
        if (changed) scrollTo(mCurrentPage * w, 0);
    }
}
