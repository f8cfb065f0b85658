/*
 * Shortcut config activity entry whose createShortcutInfo builds the ShortcutInfo through
 * InstallShortcutReceiver.fromActivityInfo. It uses the activity info and user read from owner
 * rather than the activity passed to the constructor.
 */
package app.drawer.folder;

import android.content.pm.LauncherActivityInfo;

import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.compat.ShortcutConfigActivityInfo;

public class ShortcutActivityInfo extends ShortcutConfigActivityInfo.ShortcutConfigActivityInfoVO {
    public final ShortcutConfigHost owner;

    public ShortcutActivityInfo(ShortcutConfigHost owner, LauncherActivityInfo activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public ShortcutInfo createShortcutInfo() {
        return InstallShortcutReceiver.fromActivityInfo(ShortcutConfigHost.getActivityInfo(owner), ShortcutConfigHost.getUser(owner));
    }
}
