// Stand-in for Launcher3's AllAppsStore: the apps the drawer may show, with listeners told of every update.
package com.android.launcher3.allapps;

import com.android.launcher3.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllAppsStore {
    public interface OnUpdateListener {
        void onAppsUpdated();
    }

    private final Map<ComponentKey, AppInfo> mComponentToAppMap = new LinkedHashMap<>();
    public final List<OnUpdateListener> mUpdateListeners = new ArrayList<>();

    public Collection<AppInfo> getApps() {
        return mComponentToAppMap.values();
    }

    public AppInfo getApp(ComponentKey key) {
        return mComponentToAppMap.get(key);
    }

    public void setApps(List<AppInfo> apps) {
        mComponentToAppMap.clear();
        for (AppInfo app : apps) mComponentToAppMap.put(new ComponentKey(app.componentName, app.user), app);
        // Listeners run at once here; Launcher3 can defer this notification while updates are held
        // back.
        for (OnUpdateListener listener : new ArrayList<>(mUpdateListeners)) listener.onAppsUpdated();
    }
}
