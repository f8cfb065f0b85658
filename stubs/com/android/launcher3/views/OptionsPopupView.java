// Stand-in for Launcher3's OptionsPopupView: the home screen's long-press menu (the app's overview
// actions), the icon pack chooser and the page edit (overview) mode.
package com.android.launcher3.views;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import app.drawer.folder.HomeActions;
import app.drawer.folder.IconsHandler;
import app.drawer.folder.OverviewCustomizeFragment;
import projekt.launcher.App;

public class OptionsPopupView extends AbstractFloatingView {
    public OptionsPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /** Shows the overview actions the app's settings keep in key_overview_items ("action:index"), in index order. */
    public static void showDefaultOptions(Launcher launcher, float x, float y) {
        List<String> items = new ArrayList<>(App.getPreferences().getStringSet("key_overview_items", new HashSet<>()));
        if (items.isEmpty())
            for (int i = 0; i < OverviewCustomizeFragment.DEFAULT_ACTIONS.length; i++)
                items.add(OverviewCustomizeFragment.DEFAULT_ACTIONS[i] + i);
        items.sort(Comparator.comparingInt(item -> Integer.parseInt(item.substring(item.indexOf(':') + 1))));
        OverviewCustomizeFragment labels = new OverviewCustomizeFragment();
        OptionsPopupView popup = new OptionsPopupView(launcher, null);
        for (String item : items) {
            String action = item.substring(0, item.indexOf(':'));
            popup.addItem(0, launcher.getString(labels.getActionLabel(action)), v -> run(launcher, action, x, y));
        }
        popup.showAt(launcher, x, y);
    }

    private static void run(Launcher launcher, String action, float x, float y) {
        switch (action) {
            case "wallpaper":
                launcher.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                        launcher.getString(R.string.wallpaper_button_text)));
                break;
            case "widgets":
                // This opens the system widget picker, whereas Launcher3's widgets option shows
                // its own widget sheet inside the launcher.
                launcher.startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK));
                break;
            case "iconpack":
                onIconPackClicked(null);
                break;
            case "edit_page":
                onEditPageClicked(null);
                break;
            case "settings":
                launcher.startActivity(new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                        .setPackage(launcher.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "system_settings":
                launcher.startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            default: // the home actions of the same name
                HomeActions.performHomeAction(launcher, "overview_action", action, "", false, new PointF(x, y));
        }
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
