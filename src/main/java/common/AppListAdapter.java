/*
 * Backs a list for choosing an app. The constructor copies and sorts the given activities and
 * reads the stored package once, and getView renders each row from that snapshot. Each row shows a
 * label and an icon, and rows of the stored app are bold.
 */
package common;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Rows of apps (icon and label) for the custom-app gesture picker; the app already stored under
 * the pending preference key is shown in bold. A null item is a "none" row.
 */
public class AppListAdapter extends BaseAdapter {
    public final List<LauncherActivityInfo> items;
    private final Context context;
    private final String currentPackage;

    public AppListAdapter(Context context, List<LauncherActivityInfo> items, String pendingPreferenceKey) {
        this.context = context;
        // The list is copied so the sort below does not reorder the caller's list; items stays
        // public and is read back by position.
        this.items = new ArrayList<>(items);
        // Labels are compared ignoring case, so "alarm" sorts before "Browser".
        this.items.sort((a, b) -> a.getLabel().toString().compareToIgnoreCase(b.getLabel().toString()));
        // Read once, so a later change to the preference does not move the bold rows until a new
        // adapter is made; a null key means no row is bold.
        currentPackage = pendingPreferenceKey == null ? null : App.getPreferences().getString(pendingPreferenceKey, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView; otherwise inflates the platform's
        // one-line list item.
        TextView row = convertView instanceof TextView ? (TextView) convertView : (TextView) LayoutInflater
                .from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        LauncherActivityInfo info = items.get(position);
        row.setText(info == null ? context.getString(R.string.none) : info.getLabel());
        Drawable icon = info == null ? null : info.getIcon(0);
        // Compound drawables draw only within their bounds, so each icon is sized to the platform
        // app icon size. The padding is a third of that size; e.g. 48 px gives 16 px.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (icon != null) icon.setBounds(0, 0, size, size);
        row.setCompoundDrawablesRelative(icon, null, null, null);
        row.setCompoundDrawablePadding(size / 3);
        // Matching is by package, so every activity of the stored app is shown in bold.
        boolean current = info != null && info.getComponentName().getPackageName().equals(currentPackage);
        row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
