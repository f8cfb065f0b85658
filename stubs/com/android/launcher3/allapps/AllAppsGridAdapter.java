// Stand-in for Launcher3's AllAppsGridAdapter: one BubbleTextView per folder, then per app, of the drawer list.
package com.android.launcher3.allapps;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;

import app.drawer.folder.DrawerFolderInfo;

/**
 * Every row is a BubbleTextView and viewType is ignored, unlike Launcher3's adapter, which builds
 * a different view per item type, such as icons, dividers and the market search row.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(BubbleTextView icon) {
            super(icon);
        }
    }

    private final Launcher mLauncher;
    private final AlphabeticalAppsList mApps;

    public AllAppsGridAdapter(Launcher launcher, AlphabeticalAppsList apps) {
        mLauncher = launcher;
        mApps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BubbleTextView icon = new BubbleTextView(mLauncher);
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mLauncher.getDeviceProfile().iconSizePx * 2));
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BubbleTextView icon = (BubbleTextView) holder.itemView;
        int folders = mApps.mFolders.size();
        if (position >= folders) {
            icon.applyFromApplicationInfo(mApps.mFilteredApps.get(position - folders));
            return;
        }
        DrawerFolderInfo folder = mApps.mFolders.get(position);
        icon.applyFromFolder(folder, v -> mLauncher.getAppsView().mTabs.open(folder));
    }

    @Override
    public int getItemCount() {
        return mApps.mFolders.size() + mApps.mFilteredApps.size();
    }
}
