// Stand-in for Launcher3's OptionsPopupView: the home screen's long-press menu (wallpapers, icon
// pack, settings), the icon pack chooser and the page edit (overview) mode.
package com.android.launcher3.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;

import java.util.List;

import app.drawer.folder.IconsHandler;

public class OptionsPopupView extends AbstractFloatingView {
    public OptionsPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public static void showDefaultOptions(Launcher launcher, float x, float y) {
        OptionsPopupView popup = new OptionsPopupView(launcher, null);
        popup.addItem(R.drawable.ic_wallpaper, launcher.getString(R.string.wallpaper_button_text), v ->
                launcher.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                        launcher.getString(R.string.wallpaper_button_text))));
        popup.addItem(R.drawable.ic_icon_pack, launcher.getString(R.string.icon_pack_button_text), OptionsPopupView::onIconPackClicked);
        popup.addItem(R.drawable.ic_setting, launcher.getString(R.string.settings_button_text), v ->
                launcher.startActivity(new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                        .setPackage(launcher.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        popup.showAt(launcher, x, y);
    }

    /** Lets the user pick the icon pack ("" = the system icons) and applies it. */
    public static boolean onIconPackClicked(View view) {
        LauncherAppState app = LauncherAppState.INSTANCE;
        Launcher launcher = app == null ? null : app.mLauncher;
        if (launcher == null) return false;
        IconsHandler handler = app.mIconsHandler;
        Pair<List<String>, List<String>> packs = handler.getAppList();
        packs.first.add(0, "");
        packs.second.add(0, launcher.getString(R.string.icon_pack_default));
        new AlertDialog.Builder(launcher)
                .setTitle(R.string.icon_pack_button_text)
                .setItems(packs.second.toArray(new CharSequence[0]),
                        (d, which) -> handler.applyIconPack(packs.first.get(which), true))
                .show();
        return true;
    }

    /** Toggles the page edit mode: the workspace shrinks so its pages can be seen. */
    public static boolean onEditPageClicked(View view) {
        LauncherAppState app = LauncherAppState.INSTANCE;
        if (app == null || app.mLauncher == null) return false;
        ViewGroup workspace = app.mLauncher.getWorkspace();
        float scale = workspace.getScaleX() < 1f ? 1f : 0.7f;
        workspace.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        return true;
    }
}
