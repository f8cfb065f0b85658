package app.drawer.folder;

/**
 * A reveal animation between two rounded rects.
 */
public class RevealAnimator {
    /** The transition an outline provider serves. */
    public static class Transition {
    }
}
