// Stand-in for Launcher3's IconCache: titles and icons of launcher activities, kept in memory and,
// for the user's custom titles/icons (and shortcut title aliases), in a small SQLite db in the app's files.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.util.ComponentKey;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.drawer.folder.IconsHandler;

public class IconCache {
    public static final int CUSTOM_ICON = 1, CUSTOM_TITLE = 2;

    public static class CacheEntry {
        public CharSequence title;
        public Bitmap icon;
        public boolean hasCustomIcon;
        public boolean hasCustomTitle;
        public String customIconPackPackageName;
        public String customIconName;
    }

    public final Map<ComponentKey, CacheEntry> mCache = new HashMap<>();
    private final Context mContext;
    private final SQLiteOpenHelper mDb;

    public IconCache(Context context) {
        mContext = context;
        mDb = new SQLiteOpenHelper(context, "app_icons.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE icons (componentName TEXT, profileId INTEGER, label TEXT, icon BLOB,"
                        + " customIcon INTEGER, customTitle INTEGER, iconPack TEXT, iconName TEXT,"
                        + " PRIMARY KEY (componentName, profileId))");
                db.execSQL("CREATE TABLE items (componentName TEXT PRIMARY KEY, titleAlias TEXT)");
            }

            // This stub's empty upgrade keeps old rows, unlike Launcher3's icon db, which drops
            // and remakes its table on a version change.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private SQLiteDatabase db(SQLiteDatabase db) {
        return db != null ? db : mDb.getWritableDatabase();
    }

    private long profileId(UserHandle user) {
        return ((UserManager) mContext.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(user);
    }

    /** Forgets the entries held in memory. */
    public synchronized void flush() {
        mCache.clear();
    }

    /** Forgets the entries held in memory for the package's activities of user. */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        mCache.keySet().removeIf(key -> key.componentName.getPackageName().equals(packageName) && key.user.equals(user));
    }

    public void clear() {
        clear(null);
    }

    /** Deletes every stored entry. */
    public synchronized void clear(SQLiteDatabase db) {
        db(db).delete("icons", null, null);
    }

    /**
     * This stub ignores lowRes, while Launcher3 uses it to read the smaller stored icon instead of
     * the full one.
     */
    public synchronized boolean getEntryFromDB(SQLiteDatabase db, ComponentKey key, CacheEntry entry, boolean lowRes) {
        try (Cursor c = db(db).query("icons", new String[]{"label", "icon", "customIcon", "customTitle", "iconPack", "iconName"},
                "componentName = ? AND profileId = ?",
                new String[]{key.componentName.flattenToString(), Long.toString(profileId(key.user))}, null, null, null)) {
            if (!c.moveToNext()) return false;
            entry.title = c.getString(0);
            byte[] icon = c.getBlob(1);
            if (icon != null) entry.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            entry.hasCustomIcon = c.getInt(2) != 0;
            entry.hasCustomTitle = c.getInt(3) != 0;
            entry.customIconPackPackageName = c.getString(4);
            entry.customIconName = c.getString(5);
            return true;
        }
    }

    public synchronized void addToCache(SQLiteDatabase db, CacheEntry entry, ComponentKey key) {
        ContentValues values = new ContentValues();
        values.put("componentName", key.componentName.flattenToString());
        values.put("profileId", profileId(key.user));
        values.put("label", entry.title == null ? null : entry.title.toString());
        if (entry.icon != null && entry.hasCustomIcon) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entry.icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
        values.put("customIcon", entry.hasCustomIcon ? 1 : 0);
        values.put("customTitle", entry.hasCustomTitle ? 1 : 0);
        values.put("iconPack", entry.customIconPackPackageName);
        values.put("iconName", entry.customIconName);
        db(db).insertWithOnConflict("icons", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        mCache.put(key, entry);
    }

    /** The entry of an activity: the user's custom title/icon if set, else its label and the icon pack's icon. */
    public synchronized CacheEntry getCacheEntry(LauncherActivityInfo info) {
        if (info == null) return null;
        ComponentKey key = new ComponentKey(info.getComponentName(), info.getUser());
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            getEntryFromDB(null, key, entry, false);
            // The activity's own label (getLabel() trims it with text measuring, which needs native graphics here).
            if (!entry.hasCustomTitle) entry.title = info.getActivityInfo().loadLabel(mContext.getPackageManager());
            if (!entry.hasCustomIcon || entry.icon == null) entry.icon = defaultIcon(info.getComponentName(), info);
            mCache.put(key, entry);
        }
        return entry;
    }

    private Bitmap defaultIcon(ComponentName cn, LauncherActivityInfo info) {
        IconsHandler handler = LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mIconsHandler;
        Drawable d = handler != null ? handler.getIcon(cn) : null;
        if (d == null) d = info.getIcon(0);
        LauncherIcons li = LauncherIcons.obtain(mContext);
        try {
            return li.createIconBitmap(d, mContext);
        } finally {
            li.recycle();
        }
    }

    public void getTitleAndIcon(ItemInfoWithIcon info, LauncherActivityInfo activity) {
        CacheEntry entry = getCacheEntry(activity);
        info.title = entry.title;
        info.iconBitmap = entry.icon;
    }

    /**
     * This stub ignores flatten and returns the cached bitmap, rather than loading the app's
     * full-resolution icon as Launcher3 does.
     */
    public Drawable getFullResIcon(ItemInfo info, boolean flatten) {
        Bitmap icon = info instanceof ItemInfoWithIcon ? ((ItemInfoWithIcon) info).iconBitmap : null;
        if (info.getIntent() != null) {
            CacheEntry entry = getCacheEntry(LauncherAppsCompat.getInstance(mContext).resolveActivity(info.getIntent(), info.user));
            if (entry != null) icon = entry.icon;
        }
        return icon == null ? mContext.getPackageManager().getDefaultActivityIcon()
                : new BitmapDrawable(mContext.getResources(), icon);
    }

    /** Drops the custom icon of entry and puts back the icon the handler gives for cn. */
    public synchronized void resetCustomIconInfo(IconsHandler iconsHandler, CacheEntry entry, ComponentName cn) {
        entry.hasCustomIcon = false;
        entry.customIconPackPackageName = null;
        entry.customIconName = null;
        Drawable d = iconsHandler.getIcon(cn);
        if (d != null) {
            LauncherIcons li = LauncherIcons.obtain(mContext);
            entry.icon = li.createIconBitmap(d, mContext);
            li.recycle();
        }
    }

    /**
     * Stores the user's choice for info. what: CUSTOM_ICON (icon, from iconPack/iconName) and/or
     * CUSTOM_TITLE (title); set: 1 stores it, 0 goes back to the app's own.
     */
    public void addCustomInfoToDataBase(int what, int set, Drawable icon, ItemInfo info, String title,
                                        String iconPack, String iconName) {
        LauncherActivityInfo activity = LauncherAppsCompat.getInstance(mContext).resolveActivity(info.getIntent(), info.user);
        CacheEntry entry = getCacheEntry(activity);
        if (entry == null) return;
        if ((what & CUSTOM_TITLE) != 0) {
            entry.hasCustomTitle = set != 0;
            entry.title = set != 0 ? title : activity.getLabel();
            info.title = entry.title;
        }
        if ((what & CUSTOM_ICON) != 0) {
            if (set != 0 && icon != null) {
                entry.hasCustomIcon = true;
                entry.customIconPackPackageName = iconPack;
                entry.customIconName = iconName;
                LauncherIcons li = LauncherIcons.obtain(mContext);
                entry.icon = li.createIconBitmap(icon, mContext);
                li.recycle();
            } else {
                entry.hasCustomIcon = false;
                entry.icon = defaultIcon(activity.getComponentName(), activity);
            }
            if (info instanceof ItemInfoWithIcon) ((ItemInfoWithIcon) info).iconBitmap = entry.icon;
        }
        addToCache(null, entry, new ComponentKey(activity.getComponentName(), activity.getUser()));
    }

    public synchronized String getItemValue(String componentName, String column) {
        try (Cursor c = db(null).query("items", new String[]{column}, "componentName = ?",
                new String[]{componentName}, null, null, null)) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    public synchronized void setItemValue(String componentName, String column, String value) {
        ContentValues values = new ContentValues();
        values.put("componentName", componentName);
        values.put(column, value);
        db(null).insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
