/*
 * Builds a grid of candidate icons for one launcher item and, on a tap, stores the chosen drawable
 * as that item's custom icon. The caller sets the static item with setItemInfo before starting the
 * activity, and passes the app package, the label and either an icon pack package or a list of
 * default packages as extras. onCreate fills two parallel lists, icons and names. The adapter
 * draws the icons, and the click handler reads both lists at the same position before it reloads
 * the model and finishes.
 */
package projekt.launcher.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;

import app.drawer.folder.IconsHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the icons the user can pick for one app: the matching icons of the chosen icon pack, or,
 * for the default row, the icons of the installed apps. A tap stores the icon for the item.
 */
public class ChooseIconActivity extends Activity {
    /**
     * Static, so every instance shares it and it outlives the activity; it stays set after finish,
     * and a tap while it is null only closes the grid.
     */
    private static ItemInfo itemInfo;

    public static void setItemInfo(ItemInfo info) {
        itemInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String appPackage = intent.getStringExtra("app_package");
        String iconPack = intent.getStringExtra("icon_pack_package");
        setTitle(intent.getCharSequenceExtra("app_label"));

        // names.get(i) is the drawable name in the pack, or the package of the app whose icon it is.
        List<Drawable> icons = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A null pack selects the default row, one icon per listed package. A package that is not
        // installed throws NameNotFoundException and is skipped before its name is added, so both
        // lists keep the same length.
        if (iconPack == null) {
            ArrayList<String> packages = intent.getStringArrayListExtra("default_apps_infos");
            if (packages != null) for (String pkg : packages) {
                try {
                    icons.add(getPackageManager().getApplicationIcon(pkg));
                    names.add(pkg);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } else {
            IconsHandler handler = LauncherAppState.getInstance(this).mIconsHandler;
            // The pack's drawable names are loaded before findMatchingDrawables searches them for
            // appPackage; a name whose drawable loads as null is dropped from both lists together.
            handler.loadDrawableNames(iconPack);
            for (String name : handler.findMatchingDrawables(appPackage)) {
                Drawable icon = handler.loadDrawable(iconPack, name);
                if (icon != null) {
                    icons.add(icon);
                    names.add(name);
                }
            }
        }

        // Cell side in pixels is 64 dp scaled by density and truncated by the cast, e.g. 64 * 2.75
        // = 176 px.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(size);
        // The resource id 0 is never inflated, because getView builds or reuses a plain ImageView
        // itself.
        grid.setAdapter(new ArrayAdapter<Drawable>(this, 0, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are always ImageViews made here, so the cast holds.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setImageDrawable(getItem(position));
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Stored as the item's custom icon, with the pack ("" for the default row) and name.
            if (itemInfo != null) {
                LauncherAppState.getInstance(this).mIconCache.addCustomInfoToDataBase(IconCache.CUSTOM_ICON, 1,
                        icons.get(position), itemInfo, null, iconPack == null ? "" : iconPack, names.get(position));
                IconsHandler.reloadModel();
            }
            finish();
        });
        setContentView(grid);
    }
}
