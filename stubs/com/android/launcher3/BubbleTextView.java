// Stand-in for Launcher3's BubbleTextView: an app icon with its title; a tap starts the app, a
// long press opens the app info sheet. In the drawer it also shows a drawer folder.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.drawer.folder.DrawerFolderInfo;
import projekt.launcher.R;

public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(Color.WHITE);
        setShadowLayer(4, 0, 1, 0x88000000);
    }

    public void applyFromApplicationInfo(AppInfo info) {
        Launcher launcher = Launcher.getLauncher(getContext());
        apply(LauncherAppState.getInstance(getContext()).mDrawableFactory.newIcon(info), info.title, info);
        // This stub wires the tap and long press itself, unlike Launcher3, where the caller sets
        // the icon's click handlers.
        setOnClickListener(v -> launcher.startActivitySafely(v, info.intent));
        setOnLongClickListener(v -> launcher.showAppInfo(info));
    }

    /** A drawer folder: its title under the folder shape; a tap opens it. */
    public void applyFromFolder(DrawerFolderInfo folder, OnClickListener open) {
        apply(getContext().getDrawable(R.drawable.ic_drawer_folder), folder.title, folder);
        setOnClickListener(open);
        setOnLongClickListener(null);
    }

    private void apply(Drawable icon, CharSequence title, Object tag) {
        DeviceProfile dp = Launcher.getLauncher(getContext()).getDeviceProfile();
        icon.setBounds(0, 0, dp.iconSizePx, dp.iconSizePx);
        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding(dp.iconSizePx / 8);
        setPadding(0, dp.iconSizePx / 4, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp.iconTextSizePx);
        setText(title);
        setTag(tag);
    }
}
