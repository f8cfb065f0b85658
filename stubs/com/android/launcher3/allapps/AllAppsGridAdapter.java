// Stand-in for Launcher3's AllAppsGridAdapter: one BubbleTextView per app of the drawer list.
package com.android.launcher3.allapps;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;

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
        ((BubbleTextView) holder.itemView).applyFromApplicationInfo(mApps.mFilteredApps.get(position));
    }

    @Override
    public int getItemCount() {
        return mApps.mFilteredApps.size();
    }
}
