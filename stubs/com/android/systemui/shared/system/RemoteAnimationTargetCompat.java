// Stand-in for SystemUI's RemoteAnimationTargetCompat: one window taking part in an app transition.
package com.android.systemui.shared.system;

/**
 * Empty, unlike SystemUI's class, which holds a task id, mode, surface and bounds.
 */
public class RemoteAnimationTargetCompat {
}
