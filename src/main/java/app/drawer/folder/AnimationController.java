/*
 * Only a mutable holder; every reader sharing one State instance sees the fraction written to it.
 */
package app.drawer.folder;

/**
 * Holds the progress of a running animation.
 */
public class AnimationController {
    public static class State {
        /** Progress from 0 to 1 (FractionUpdateListener writes it). */
        public float fraction;
    }
}
