/*
 * Chooses the drawable for each launcher icon: an adaptive icon, a themed dynamic-clock icon taken
 * from the icon pack, or the base factory's default. newIcon resolves the item's intent to an icon
 * cache entry to learn whether the user gave it a custom icon, then branches on whether the item
 * is an AppInfo. getThemedDrawable maps the target component through
 * iconsHandler.componentDrawables to a drawable key, and builds a themed icon only if that key is
 * also listed in dynamicClocks. For an AppInfo the adaptive check runs before the themed one. For
 * other items the themed check runs first, then the adaptive one, which also handles mask icons.
 */
package projekt.launcher.utils.clock;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.launcher3.AppInfo;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.ItemInfoWithIcon;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.graphics.LauncherIcons;

import app.drawer.folder.AdaptiveIconFactory;
import app.drawer.folder.IconsHandler;
import app.drawer.folder.ThemedIconDrawable;
import app.drawer.folder.ThemedIconFactory;

import java.util.Map;

public class DynamicDrawableFactory extends DrawableFactory {

    public final AdaptiveIconFactory adaptiveIconFactory;
    public final ThemedIconFactory themedIconFactory;

    public final Context context;

    public DynamicDrawableFactory(Context context) {
        this.themedIconFactory = new ThemedIconFactory(context);
        this.adaptiveIconFactory = new AdaptiveIconFactory(context);
        this.context = context;
    }

    /**
     * Returns null when the device is older than Oreo, when the item is not an application, when
     * it belongs to another user, when it has a custom icon or when its component has no
     * dynamic-clock key. Callers treat null as a signal to try the next kind of icon.
     */
    public final FastBitmapDrawable getThemedDrawable(ItemInfo info, boolean customIcon, IconsHandler iconsHandler, IconCache.CacheEntry entry, Bitmap iconBitmap) {
        if (Utilities.ATLEAST_OREO && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && info.user.equals(android.os.Process.myUserHandle())) {
            if (customIcon) return null;
            Map<String, String> drawables = iconsHandler.componentDrawables;
            Map<String, ThemedIconFactory.ThemedIconStyle> dynamicClocks = iconsHandler.dynamicClocks;
            ComponentName cn = info.getTargetComponent();
            if (cn != null) {
                String key = drawables.get(cn.toString());
                if (dynamicClocks.containsKey(key)) {
                    Drawable fgd = iconsHandler.loadDrawable(null, key);
                    // The foreground comes from the icon pack by key, and the themed style stored
                    // under that same key decides how it is drawn over iconBitmap.
                    return themedIconFactory.createThemedIcon(iconBitmap, fgd, dynamicClocks.get(key));
                }
            }
        }
        return null;
    }

    @Override
    public FastBitmapDrawable newIcon(ItemInfoWithIcon info) {
        // An item without an intent can't be resolved to a cache entry, so it goes straight to the
        // default icon.
        if (info == null || info.getIntent() == null) return super.newIcon(info);

        IconsHandler iconsHandler = LauncherAppState.getInstance(context).mIconsHandler;
        Bitmap iconBitmap = info.iconBitmap;

        IconCache.CacheEntry entry = LauncherAppState.getInstance(context).mIconCache.getCacheEntry(LauncherAppsCompat.getInstance(context).resolveActivity(info.getIntent(), info.user));
        // An icon counts as custom only when the cache entry flags it and names both the icon and
        // its icon pack package.
        boolean customIcon = entry != null && entry.hasCustomIcon && entry.customIconName != null && entry.customIconPackPackageName != null;

        if (info instanceof AppInfo) {
            // The adaptive icon is used only with the default icon pack, on Oreo or later, for an
            // application item of the current user whose target is ADAPTIVE_COMPONENT.
            if (iconsHandler.isDefaultPack() && Utilities.ATLEAST_OREO && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && AdaptiveIconFactory.ADAPTIVE_COMPONENT.equals(info.getTargetComponent()) && info.user.equals(android.os.Process.myUserHandle())) {
                return adaptiveIconFactory.createAdaptiveIcon(iconBitmap);
            }
            FastBitmapDrawable themedIcon = getThemedDrawable(info, customIcon, iconsHandler, null, iconBitmap);
            if (themedIcon != null) return themedIcon;

        } else {
            FastBitmapDrawable themedIcon = getThemedDrawable(info, customIcon, iconsHandler, entry, iconBitmap);
            if (themedIcon != null) return themedIcon;

            if (!customIcon && iconsHandler.isDefaultPack() && Utilities.ATLEAST_OREO && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && AdaptiveIconFactory.ADAPTIVE_COMPONENT.equals(info.getTargetComponent()) && info.user.equals(android.os.Process.myUserHandle())) {
                ThemedIconDrawable drawable = adaptiveIconFactory.createAdaptiveIcon(iconBitmap);
                // A mask item is first drawn into a bitmap and then turned into a folder mask
                // icon. Its desktop flag is true only when the item sits in the desktop container.
                if (info.isMask) {
                    // draw adaptive icon as a mask icon
                    LauncherIcons li = LauncherIcons.obtain(context);
                    try {
                        Bitmap bitmap = li.createFolderMaskIcon(li.createIconBitmap(drawable, context), info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP, info.showMaskIcon);
                        return new FastBitmapDrawable(bitmap, 0);
                    } finally {
                        // Recycled in finally, so the LauncherIcons instance goes back to its pool
                        // even if creating the bitmap throws.
                        li.recycle();
                    }
                }
                return drawable;
            }
        }
        // Reached when no branch produced an icon, including every AppInfo that is neither
        // adaptive nor a dynamic clock.
        return super.newIcon(info);
    }
}
