/*
 * Pairs a component key with a launch intent for that component, built once in the constructor.
 */
package common;

import android.content.Intent;

import com.android.launcher3.util.ComponentKey;

/** The app a search result launches, with the intent that starts it. */
public class LaunchTarget {

    public final ComponentKey key;
    public final Intent intent;

    public LaunchTarget(ComponentKey key) {
        this.key = key;
        // Built like a launcher icon tap: NEW_TASK allows starting from a non-activity context,
        // and RESET_TASK_IF_NEEDED brings an existing task back to its root.
        this.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(key.componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
