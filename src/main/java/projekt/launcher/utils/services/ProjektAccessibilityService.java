/*
 * An accessibility service that handles no events and exists to publish itself on the App instance
 * while connected, so that other code can reach it there. On connection it registers no event
 * types, and on destroy it clears the reference before calling super. onStartCommand returns
 * START_STICKY, which asks the system to recreate the service if it is killed.
 */
package projekt.launcher.utils.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import projekt.launcher.App;

public class ProjektAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {}

    @Override
    public void onInterrupt() {}

    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
        // we don't need to process any accessibility events
        serviceInfo.eventTypes = 0;
        serviceInfo.packageNames = new String[]{};
        // Applies the narrowed info, which replaces any event settings declared elsewhere for the
        // service.
        setServiceInfo(serviceInfo);

        // expose the connected service through the application instance
        App.getInstance().accessibilityService = this;
    }

    @Override
    public void onDestroy() {
        App.getInstance().accessibilityService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
