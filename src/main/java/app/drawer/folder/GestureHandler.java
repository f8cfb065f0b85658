/*
 * Sorts raw home-screen touches into taps, double taps and vertical swipes, and maps each one to a
 * preference key prefix that HomeActions resolves into an action. The start point and finger count
 * recorded from ACTION_DOWN are read again at ACTION_UP, so events must arrive as one complete
 * stream. lastTapTime carries over from one stream to the next so that double taps can be spotted.
 * Every event also passes through the two-finger detector first.
 */
package app.drawer.folder;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

/**
 * Home-screen gestures: the launcher feeds it the home screen's touch events. Double tap and
 * one- or two-finger swipes up/down run the action stored under "pref_<gesture>_action" (with
 * "pref_<gesture>_package" for custom_app); two-finger double taps go through
 * LauncherDoubleTapDetector. Only a one-finger swipe up has an action by default: the drawer.
 */
public class GestureHandler extends LauncherHandlers {
    /**
     * Holds the last event position and is overwritten on every event, so perform passes a copy
     * rather than this object.
     */
    public final PointF touchPoint = new PointF();
    public final LauncherDoubleTapDetector twoFingerDetector = new LauncherDoubleTapDetector(this);
    private final int touchSlop;
    private float downX, downY;
    /**
     * Holds the highest pointer count seen since ACTION_DOWN; three or more fingers match neither
     * a swipe nor a tap.
     */
    private int fingers;
    /**
     * Holds the event time of the last single tap's ACTION_UP, or 0 when no tap is waiting for a
     * second one.
     */
    private long lastTapTime;

    public GestureHandler(Launcher launcher) {
        super(launcher);
        touchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    public static View getTarget(GestureHandler handler) {
        return handler.launcher.getWorkspace();
    }

    /**
     * Returns true when the event finished a gesture that ran an action.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        touchPoint.set(ev.getX(), ev.getY());
        // Runs first so the two-finger detector sees every event; its result is returned only when
        // no gesture below claims the event.
        boolean handled = twoFingerDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                fingers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers = Math.max(fingers, ev.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                // With a slop of 24 px, lifting 100 px above the down point with 30 px of sideways
                // drift is a swipe up (100 > 96 and 100 > 30). Moving 90 px up is neither a swipe
                // nor a tap, and it cancels any waiting tap.
                float dy = ev.getY() - downY;
                // Two fingers read keys such as pref_two_finger_swipe_down, one finger the plain
                // ones.
                String prefix = fingers == 2 ? "pref_two_finger_" : "pref_";
                // A vertical move of more than 4 touch slops is a swipe; one within a slop is a tap.
                if (fingers <= 2 && Math.abs(dy) > 4 * touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    // A swipe cancels any waiting tap, so the next tap starts a new pair.
                    lastTapTime = 0;
                    perform(prefix + (dy < 0 ? "swipe_up" : "swipe_down"));
                    return true;
                }
                if (fingers == 1 && Math.abs(dy) < touchSlop && Math.abs(ev.getX() - downX) < touchSlop) {
                    // The timeout is measured between the two ACTION_UP events. The second tap
                    // uses up the pair, so a third quick tap starts a new one.
                    if (lastTapTime != 0 && ev.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        lastTapTime = 0;
                        perform("pref_double_tap");
                        return true;
                    }
                    lastTapTime = ev.getEventTime();
                } else {
                    lastTapTime = 0;
                }
                break;
        }
        return handled;
    }

    /**
     * Runs the action of one gesture, e.g. "pref_swipe_up" or "pref_home_down".
     */
    public void perform(String gesture) {
        // Only pref_swipe_up has a default other than "none". The fourth argument passes whether
        // the launcher is currently in the all-apps state.
        HomeActions.performHomeAction(launcher, gesture + "_action",
                gesture.equals("pref_swipe_up") ? "all_apps" : "none", gesture + "_package",
                launcher.isInState(LauncherState.ALL_APPS), new PointF(touchPoint.x, touchPoint.y));
    }
}
