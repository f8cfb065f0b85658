/*
 * Resolves launcher icons from an installed icon pack and renders fallback icons for apps that the
 * pack does not map. It finds packs by querying activities for a fixed set of theme intent
 * actions. The active pack's appfilter XML is parsed into component-to-drawable maps, plus
 * background, mask, overlay, scale and optional shader settings that all live in shared mutable
 * fields. getIcon checks a per-pack PNG file cache first, then the pack's mappings, then the app's
 * own or round icon, and composes or wraps that icon before normalizing it. Switching packs goes
 * through applyIconPack and a background task that saves the choice, wipes the file cache, reloads
 * the fields, pre-renders every launcher item, migrates the icon database and reloads the model.
 */
package app.drawer.folder;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.graphics.IconNormalizer;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.graphics.ShadowGenerator;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.UiThreadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.views.EditBottomSheet;

/**
 * Holds one active pack at a time: loadIconPack(pack, true) resets and refills every pack field,
 * so icons rendered afterwards reflect only the most recently loaded pack.
 */
public class IconsHandler {

    // Shader operation types
    private static final int SHADER_TYPE_NOP = 0;
    /**
     * SET overwrites the destination row, and the other types combine into it element by element;
     * a NOP op is skipped before its source is even read.
     */
    private static final int SHADER_TYPE_SET = 1;
    private static final int SHADER_TYPE_MULTIPLY = 2;
    private static final int SHADER_TYPE_DIVIDE = 3;
    private static final int SHADER_TYPE_ADD = 4;
    private static final int SHADER_TYPE_SUBTRACT = 5;

    // Shader source kinds
    private static final int SHADER_SRC_COLOR = 0;
    /**
     * A COLOR source is one scalar per plane (its mean luminance), BUFFER is a per-pixel luminance
     * row derived from a plane, CHANNEL is one ARGB row of a plane picked by srcIndex, and
     * CONSTANT is the op's own constant.
     */
    private static final int SHADER_SRC_BUFFER = 1;
    private static final int SHADER_SRC_CHANNEL = 2;
    private static final int SHADER_SRC_CONSTANT = 3;

    // Shader planes
    private static final int SHADER_PLANE_MAIN = 0;
    /**
     * The MAIN plane holds the icon's pixels as rows 0..3 for alpha, red, green and blue, BUFFER
     * is scratch space, and OUT is the plane that is packed back into the bitmap.
     */
    private static final int SHADER_PLANE_BUFFER = 1;
    private static final int SHADER_PLANE_OUT = 2;

    // Shader destinations
    private static final int SHADER_DST_BUFFER = 1;
    /**
     * Destinations pick a row of the buffer or out plane through dstIndex; no destination writes
     * the main plane, so the source pixels stay unchanged for the whole pass.
     */
    private static final int SHADER_DST_OUT = 2;

    /**
     * Overlay bitmap drawn on top of each composed icon at its own pixel size; null when the pack
     * declares no iconupon.
     */
    public Bitmap iconUpon;
    /**
     * Mask stretched over the whole background and drawn with maskPaint, so its opaque pixels
     * erase the app icon underneath; null when the pack has no img1 mask.
     */
    public Bitmap iconMask;
    /**
     * Fraction of the background's width and height that the app icon occupies when composed;
     * restored to 1.0 whenever a pack is loaded as the active pack.
     */
    public float iconScale = 1.0f;
    /**
     * Configured for DST_OUT in the constructor, which keeps destination pixels only where the
     * mask is transparent.
     */
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Candidate backgrounds, one picked at random per composed icon; when empty, getIcon does no
     * composition and may wrap the icon in a shape instead.
     */
    public final List<Bitmap> backBitmaps = new ArrayList<>();
    /**
     * Installed packs keyed by package name, rebuilt by loadInstalledApps; membership here is the
     * test for whether a pack name is still valid.
     */
    public final Map<String, AppEntry> appEntries = new HashMap<>();
    /**
     * Keyed by the text of the appfilter 'component' attribute, while getIcon looks up
     * ComponentName.toString(), so an entry matches only when its text is exactly that form; the
     * first mapping for a component wins.
     */
    public final Map<String, String> componentDrawables = new HashMap<>();
    /**
     * Calendar prefixes per component; getIcon appends the current day of the month to pick a
     * dated drawable.
     */
    public final Map<String, String> componentPrefixes = new HashMap<>();
    /**
     * Clock styles keyed by drawable name, filled only while loading the active pack.
     */
    public final Map<String, ThemedIconFactory.ThemedIconStyle> dynamicClocks = new HashMap<>();
    /**
     * Active pack package; the empty string means the default icons, and the value is part of
     * every cache file name, so files from different packs never collide.
     */
    public String packPackage;
    /**
     * Resources of the active pack, set only in active-pack mode; loadDrawable falls back to them
     * when it cannot resolve a package's resources itself.
     */
    public Resources packResources;
    public final Context context;
    public final SharedPreferences prefs;
    public final PackageManager packageManager;
    public final LauncherAppsCompat launcherApps;
    /**
     * Drawable names offered by the icon picker; shared and cleared by both loadDrawableNames and
     * loadIconPack(pack, false), so callers receive this list itself rather than a snapshot.
     */
    public final List<String> drawableNames = new ArrayList<>();


    /**
     * Any activity that handles one of these intent actions counts as an icon pack in
     * loadInstalledApps.
     */
    public static String[] themeActions = new String[]{
            "com.fede.launcher.THEME_ICONPACK",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "com.gau.go.launcherex.theme",
            "org.adw.launcher.THEMES",
            "org.adw.launcher.icons.ACTION_PICK_ICON",
            "net.oneplus.launcher.icons.ACTION_PICK_ICON"
    };

    /**
     * Parsed from the pack's optional shader XML; stays null without one, and is applied only to
     * icons composed onto a pack background.
     */
    public ShaderConfig shaderConfig;

    /**
     * Pack discovery must run before the saved pack is checked: if the saved pack is no longer
     * installed, the icon cache is cleared and the preference reset to the empty default before
     * anything is loaded.
     */
    public IconsHandler(Context c, IconCache iconCache) {
        context = c;
        packageManager = context.getPackageManager();
        launcherApps = LauncherAppsCompat.getInstance(context);
        // Preferences
        prefs = App.getPreferences();
        // With DST_OUT, drawing the mask removes alpha from what is already drawn, in proportion
        // to the mask's own alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Read before discovery because the preference may be reset just below.
        String iconPack = getIconPack();
        loadInstalledApps();
        // An empty preference already means the default icons, so only a non-empty name that is
        // missing from the installed packs triggers the reset.
        if (!TextUtils.isEmpty(iconPack) && !appEntries.containsKey(iconPack)) {
            iconCache.clear();
            iconCache.flush();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_icon_pack", "");
            editor.apply();
        }
        // Read again because apply() updates the in-memory preferences at once, so this returns
        // the empty string after a reset.
        loadIconPack(getIconPack(), true);
    }

    /**
     * For a BitmapDrawable this returns the drawable's own bitmap; any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size, and a drawable without an intrinsic size,
     * such as a plain colour drawable, yields null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            Log.d("IconsHandler", "drawable width or height invalid. Cannot convert to bitmap");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rebuilds the icon database after a pack change while keeping user customizations: it
     * snapshots the in-memory entries, clears memory and database, and re-adds only entries with a
     * custom icon or title. Returns false without touching anything when the app state, its icon
     * cache or its handler is missing, otherwise true. The load task calls it with a null
     * database.
     */
    public static boolean migrateCache(SQLiteDatabase db) {
        LauncherAppState app = LauncherAppState.INSTANCE;
        if (app == null) return false;

        IconCache iconCache = app.mIconCache;
        IconsHandler iconsHandler = app.mIconsHandler;
        if (iconCache == null || iconsHandler == null) return false;

        Map<ComponentKey, IconCache.CacheEntry> oldCache = new ConcurrentHashMap<>();
        Set<ComponentKey> validKeys = new HashSet<>();
        // Copying the live map can throw while it is being modified; the copy may then be partial,
        // which the size check below then handles.
        try {
            oldCache.putAll(iconCache.mCache);
        } catch (ConcurrentModificationException e) {
            Log.e("IconsHandler", "failed to add cache entries. Icon packs will be reset", e);
        }

        LauncherAppsCompat mLauncherApps = LauncherAppsCompat.getInstance(LauncherAppState.INSTANCE.mContext);
        UserHandle myUserHandle = Process.myUserHandle();
        // Only the current user's launchable activities define the valid keys.
        List<LauncherActivityInfo> activityList = mLauncherApps.getActivityList(null, myUserHandle);

        for (LauncherActivityInfo appInfo : activityList) {
            validKeys.add(new ComponentKey(appInfo.getComponentName(), myUserHandle));
        }

        // the copied map may be incomplete; reload the entries from the database
        if (oldCache.size() != validKeys.size()) {
            // Only the counts are compared. With 40 valid keys but 38 copied entries, all 40 keys
            // are reloaded from the database and any key that fails to load is dropped; equal
            // counts keep the copy as it is.
            oldCache.clear();
            for (ComponentKey key : validKeys) {
                IconCache.CacheEntry e = new IconCache.CacheEntry();
                if (!iconCache.getEntryFromDB(db, key, e, false)) {
                    Log.e("IconsHandler", "failed to load item from database");
                    continue;
                }
                oldCache.put(key, e);
            }
        }

        // Everything not re-added below is gone from both memory and database, so uncustomized
        // icons are regenerated on their next request.
        iconCache.clear(db);
        iconCache.flush();

        for (Map.Entry<ComponentKey, IconCache.CacheEntry> entry : oldCache.entrySet()) {
            IconCache.CacheEntry e = entry.getValue();
            ComponentKey k = entry.getKey();
            if (e != null) {
                if (e.hasCustomIcon || e.hasCustomTitle) {
                    String targetPack = e.customIconPackPackageName;
                    // A null pack name, as on a title-only customization, is not a key of the map
                    // either, so such entries also go through resetCustomIconInfo before being
                    // stored again.
                    if (!iconsHandler.appEntries.containsKey(targetPack)) {
                        iconCache.resetCustomIconInfo(iconsHandler, e, k.componentName);
                    }
                    iconCache.addToCache(db, e, k);
                }
            }
        }
        return true;
    }

    /**
     * Static accessor used by the nested task, which holds the handler only weakly.
     */
    public static Context getContext(IconsHandler iconsHandler) {
        return iconsHandler.context;
    }

    /**
     * Deletes every cached PNG, not only those of the active pack.
     */
    public static void clearIconCache(IconsHandler iconsHandler) {
        iconsHandler.deleteCachedIcons();
    }

    public static void reloadModel() {
        LauncherAppState.INSTANCE.mModel.forceReload(-1);
    }

    /**
     * Returns 0 for a null name, null resources or an unknown name; a null package falls back to
     * the active pack.
     */
    public final int getDrawableId(String appPackageName, String drawableName, Resources res) {
        if (drawableName == null || res == null) return 0;
        if (appPackageName == null) appPackageName = packPackage;
        return res.getIdentifier(drawableName, "drawable", appPackageName);
    }

    /**
     * Resolves one component's icon in priority order: file cache, dated calendar drawable, pack
     * mapping, the app's round icon when the theme shape is round, the app's own icon, then
     * defaults. The chosen icon is then composed on a pack background or wrapped in a shape.
     * Non-adaptive results are finally normalized; cache hits and pack drawables return early and
     * skip that step.
     */
    public Drawable getIcon(ComponentName component) {

        // File key from the short component string with the slash replaced so it cannot act as a
        // path separator; for example {com.example/.Main} becomes {com.example?.Main}.
        String packageName = component.toShortString().replace("/", "?");
        Drawable front = loadCachedIcon(packageName, "_front");
        Drawable back = loadCachedIcon(packageName, "_back");
        Drawable cached = null;

        // When both adaptive layers are cached the icon is rebuilt from them; before Oreo cached
        // stays null here, and the flat cache file is not consulted in that case.
        if (front != null && back != null) {
            if (Utilities.ATLEAST_OREO)
                cached = new AdaptiveIconDrawable(back, front);
        } else {
            cached = loadCachedIcon(packageName, null);
        }
        // A cache hit skips all lookups and the final normalization.
        if (cached != null) return cached;

        String key = component.toString();
        // Dated drawables are not written to the cache, so they change with the day; a prefix
        // "cal_" on the 7th looks up "cal_7", because the day is not zero-padded.
        if (componentPrefixes.containsKey(key)) {
            String prefix = componentPrefixes.get(key);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            String name = prefix + day;
            Drawable dateDrawable = loadDrawable(null, name);
            if (dateDrawable != null) return dateDrawable;
        }

        // A component without a mapping gives a null name, and loadDrawable returns null for it.
        String drawableName = componentDrawables.get(key);
        Drawable drawable = loadDrawable(null, drawableName);
        if (drawable != null) {
            // Adaptive pack icons are cached as separate front and back layers so the cache path
            // above can rebuild an AdaptiveIconDrawable.
            if (Utilities.ATLEAST_OREO && drawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable) drawable;
                Drawable f = adaptive.getForeground();
                Drawable b = adaptive.getBackground();
                if (f != null && b != null) {
                    cacheIcon(packageName, "_front", f);
                    cacheIcon(packageName, "_back", b);
                }
            } else {
                cacheIcon(packageName, null, drawable);
            }
            // Pack-supplied icons are returned without composition or normalization.
            return drawable;
        }

        // The icon shape counts as round when the shape override preference, or failing that the
        // system icon mask string, equals this launcher's round path string.
        boolean themeRoundIcon = false;
        final String KEY_ICON_MASK = "config_icon_mask";
        try {
            String mask = Utilities.getPrefs(context).getString("pref_override_icon_shape", "");
            if (TextUtils.isEmpty(mask)) {
                int id = context.getResources().getIdentifier(KEY_ICON_MASK, "string", "android");
                mask = context.getString(id);
            }
            themeRoundIcon = context.getString(R.string.round_icon_shape_path).equals(mask);
        } catch (Resources.NotFoundException e) {
            Log.d("IconsHandler", "resource to determine round shape not found");
        }

        // Reads the target app's manifest for an application-level roundIcon attribute; any
        // failure is logged and leaves drawable null so the normal lookup below runs.
        if (themeRoundIcon) {
            drawable = null;
            String app = component.getPackageName();
            Resources r;
            XmlResourceParser xml = null;

            try {
                r = packageManager.getResourcesForApplication(app);
                xml = r.getAssets().openXmlResourceParser("AndroidManifest.xml");

                int event;
                while ((event = xml.nextToken()) != XmlResourceParser.END_DOCUMENT) {
                    if (event == XmlResourceParser.START_TAG) {
                        if ("application".equals(xml.getName())) {
                            for (int i = 0; i < xml.getAttributeCount(); i++) {
                                if ("roundIcon".equals(xml.getAttributeName(i))) {
                                    String v = xml.getAttributeValue(i);
                                    // The attribute value is taken as one leading character
                                    // followed by a decimal resource id; that id is used when
                                    // resolving the value by name gives 0.
                                    int id = Integer.parseInt(v.substring(1));
                                    int resId = r.getIdentifier(v, null, app);
                                    if (resId == 0) resId = id;
                                    drawable = r.getDrawable(resId);
                                    // This leaves only the attribute loop; the manifest scan
                                    // continues to the end of the document.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("IconsHandler", "Failed to load round icon ", e);
            } finally {
                if (xml != null) xml.close();
            }
        }

        Intent intent = new Intent();
        intent.setComponent(component);

        // Tries each user profile in turn and stops at the first that yields an icon; running out
        // of memory is caught and leaves drawable null for the fallbacks below.
        if (drawable == null) {
            try {
                for (UserHandle user : UserManagerCompat.getInstance(context).getUserProfiles()) {
                    LauncherActivityInfo li = launcherApps.resolveActivity(intent, user);
                    if (li != null) {
                        // Requests the icon at the density the device profile uses for filled
                        // icons.
                        drawable = li.getIcon(LauncherAppState.INSTANCE.mInvariantDeviceProfile.fillResIconDpi);
                    } else {
                        try {
                            String appPackage = component.getPackageName();
                            ApplicationInfo info = launcherApps.getApplicationInfo(appPackage, 0, user);
                            if (info != null) drawable = packageManager.getApplicationIcon(info);
                        } catch (SecurityException ex) {
                            Log.e("IconsHandler", "Unable to find component " + component.toString(), ex);
                        }
                    }
                    if (drawable != null) break;
                }
            } catch (OutOfMemoryError ex) {
                Log.e("IconsHandler", "failed to load package icon because we ran out of memory ", ex);
            }
        }

        // Last resorts: the package's application icon, then the launcher's own default icon.
        if (drawable == null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(component.getPackageName(), 0);
                drawable = packageManager.getApplicationIcon(appInfo);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (drawable == null)
                drawable = context.getDrawable(R.mipmap.ic_app_default);
        }

        // A pack without iconback images gets optional shape wrapping; otherwise the icon is
        // composed onto a pack background.
        if (backBitmaps.isEmpty()) {
            final SharedPreferences prefs = App.getPreferences();
            // Wrapping applies only to icons that are not already adaptive on Oreo and later, and
            // only when the back-shape preference is on.
            if (prefs.getBoolean("pref_draw_icon_back_shape", false) &&
                    !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LauncherIcons mIconFactory = LauncherIcons.obtain(context);
                    // White stays the wrapper colour when the colour mode is dynamic but the icon
                    // can't be rasterised or has no opaque pixels.
                    int iconBgColor = Color.WHITE;
                    // Any mode other than "static" derives the wrapper colour from the icon
                    // itself.
                    if (!prefs.getString("pref_draw_icon_shape_color_mode", "static").equals("static")) {
                        final Bitmap b = toBitmap(drawable);
                        if (b != null) {
                            int r = 0, g = 0, bl = 0;
                            int hits = 0;
                            // Pixels with alpha of 40 or less are ignored, so transparent margins
                            // do not pull the average toward black.
                            int minAlpha = 40;
                            try {
                                final int width = b.getWidth();
                                final int height = b.getHeight();
                                final int[] pixels = new int[width * height];
                                b.getPixels(pixels, 0, width, 0, 0, width, height);

                                // average the colour of all sufficiently opaque pixels
                                for (int color : pixels) {
                                    // Masking after the shift extracts each 8-bit channel from the
                                    // packed ARGB int.
                                    final int alpha = (color >> 24) & 0xff;
                                    if (alpha > minAlpha) {
                                        r += (color >> 16) & 0xff;
                                        g += (color >> 8) & 0xff;
                                        bl += color & 0xff;
                                        hits++;
                                    }
                                }

                                // When no pixel passes the alpha test, hits is 0. The integer
                                // division then throws ArithmeticException, which is caught and
                                // leaves the colour white.
                                r /= hits;
                                g /= hits;
                                bl /= hits;
                                iconBgColor = Color.rgb(r, g, bl);
                                iconBgColor = ColorUtils.blendColor(iconBgColor, iconBgColor, 2.0);

                            } catch (ArithmeticException ignored) {
                            }
                        }
                    } else {
                        // Static mode uses the colour stored in preferences, defaulting to white.
                        iconBgColor = prefs.getInt("pref_draw_icon_shape_color_mode_color", Color.WHITE);
                    }
                    mIconFactory.setWrapperBackgroundColor(iconBgColor);
                    float[] scale = new float[1];
                    drawable = mIconFactory.normalizeAndWrapToAdaptiveIcon(drawable, Build.VERSION.SDK_INT, null, scale, true);
                    mIconFactory.recycle();
                }
            }
        } else {
            // When the icon cannot be rasterised, it is passed on uncomposed.
            Bitmap original = toBitmap(drawable);
            if (original != null) {
                // The background is chosen at random on every call, but the result is cached
                // below, so a component keeps its background until the cache is cleared.
                int i = new Random().nextInt(backBitmaps.size());
                Bitmap backImage = backBitmaps.get(i);
                int w = backImage.getWidth();
                int h = backImage.getHeight();
                Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                canvas.drawBitmap(backImage, 0, 0, null);

                int sW = original.getWidth();
                int sH = original.getHeight();
                Rect src = new Rect(0, 0, sW, sH);
                // Example: a 192x192 background with a scale of 0.8 gives a 154x154 target (153.6
                // rounded) offset by 19 pixels on each axis, which centres it.
                Rect dst = new Rect(0, 0, Math.round(w * iconScale), Math.round(h * iconScale));
                dst.offset((w - dst.width()) / 2, (h - dst.height()) / 2);

                // Masking happens on a separate bitmap so DST_OUT erases only icon pixels and
                // leaves the background intact.
                if (iconMask != null) {
                    Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas tempCanvas = new Canvas(temp);
                    int maskW = iconMask.getWidth();
                    int maskH = iconMask.getHeight();
                    Rect maskSrc = new Rect(0, 0, maskW, maskH);
                    // The mask covers the whole background, while the icon occupies only the
                    // scaled target rectangle.
                    Rect maskDst = new Rect(0, 0, w, h);
                    tempCanvas.drawBitmap(original, src, dst, null);
                    tempCanvas.drawBitmap(iconMask, maskSrc, maskDst, maskPaint);
                    canvas.drawBitmap(temp, 0, 0, null);
                } else {
                    canvas.drawBitmap(original, src, dst, null);
                }

                // The overlay is drawn at its own pixel size, centred on the background.
                if (iconUpon != null) {
                    int uW = iconUpon.getWidth();
                    int uH = iconUpon.getHeight();
                    Rect srcU = new Rect(0, 0, uW, uH);
                    Rect dstU = new Rect(0, 0, uW, uH);
                    dstU.offset((w - dstU.width()) / 2, (h - dstU.height()) / 2);
                    canvas.drawBitmap(iconUpon, srcU, dstU, null);
                }

                // Same key form as the cache lookup at the top, so the next call for this
                // component hits the cache.
                String iconKey = component.toShortString().replace("/", "?");
                BitmapDrawable iconDrawable = new BitmapDrawable(context.getResources(), icon);
                drawable = iconDrawable;

                // apply the icon pack's shader operations to the composed icon
                if (shaderConfig != null) {
                    Drawable d = null;
                    List<ShaderOp> ops = shaderConfig.ops;
                    // Works on the freshly composed bitmap; d stays null only if it has no bitmap.
                    Bitmap b = iconDrawable.getBitmap();
                    if (b == null) d = null;
                    else {
                        int width = b.getWidth();
                        int height = b.getHeight();
                        int size = width * height;

                        int[] argb = new int[size];
                        // Four float rows per plane, indexed like matrix: 0 alpha, 1 red, 2 green,
                        // 3 blue, each holding values 0..255.
                        float[][] matrix = new float[4][size];
                        // Buffer rows are allocated only when the parsed flags say the config uses
                        // them.
                        float[][] bufferMatrix = shaderConfig.flags.usesBufferMatrix ? new float[4][size] : null;
                        float[][] outMatrix = new float[4][size];
                        float[] bufferA = shaderConfig.flags.usesBufferA ? new float[size] : null;
                        float[] bufferB = shaderConfig.flags.usesBufferB ? new float[size] : null;
                        float[] bufferC = shaderConfig.flags.usesBufferC ? new float[size] : null;
                        float value = 0;
                        float matrixValue = 0;
                        float bufferMatrixValue = 0;
                        float outMatrixValue = 0;
                        int index;
                        float[] bufferX = null;
                        float[] bufferOut = null;

                        b.getPixels(argb, 0, width, 0, 0, width, height);

                        // Unpacks the pixels into the main plane in the row order described above.
                        for (int x = 0; x < size; x++) {
                            final int color = argb[x];
                            matrix[3][x] = Color.blue(color);
                            matrix[2][x] = Color.green(color);
                            matrix[1][x] = Color.red(color);
                            matrix[0][x] = Color.alpha(color);
                        }

                        // Luminance results are computed lazily once per plane and reused until an
                        // op writes to that plane.
                        boolean loadedMatrix = false;
                        boolean loadedBufferMatrix = false;
                        boolean loadedOutMatrix = false;
                        boolean loadedBufferA = false;
                        boolean loadedBufferB = false;
                        boolean loadedBufferC = false;
                        // Ops run in configuration order, and each reads the state left by the
                        // previous ones.
                        for (ShaderOp op : ops) {
                            if (op.opType == SHADER_TYPE_NOP)
                                continue;

                            if (op.srcKind == SHADER_SRC_COLOR) {
                                switch (op.srcPlane) {
                                    case SHADER_PLANE_MAIN:
                                        if (!loadedMatrix) {
                                            // Whole-plane scalar, computed on first use and reused
                                            // by later COLOR ops on the same plane.
                                            matrixValue = UiThreadHelper.meanLuminance(matrix, size);
                                            loadedMatrix = true;
                                        }
                                        value = matrixValue;
                                        break;
                                    case SHADER_PLANE_BUFFER:
                                        if (!loadedBufferMatrix) {
                                            bufferMatrixValue = UiThreadHelper.meanLuminance(bufferMatrix, size);
                                            loadedBufferMatrix = true;
                                        }
                                        value = bufferMatrixValue;
                                        break;
                                    case SHADER_PLANE_OUT:
                                        if (!loadedOutMatrix) {
                                            outMatrixValue = UiThreadHelper.meanLuminance(outMatrix, size);
                                            loadedOutMatrix = true;
                                        }
                                        value = outMatrixValue;
                                        break;
                                }
                            }

                            if (op.srcKind == SHADER_SRC_BUFFER) {
                                switch (op.srcPlane) {
                                    case SHADER_PLANE_MAIN:
                                        if (!loadedBufferA) {
                                            // Per-pixel luminance row filled from the plane on
                                            // first use.
                                            UiThreadHelper.luminances(bufferA, matrix, size);
                                            loadedBufferA = true;
                                        }
                                        bufferX = bufferA;
                                        break;
                                    case SHADER_PLANE_BUFFER:
                                        if (!loadedBufferB) {
                                            UiThreadHelper.luminances(bufferB, bufferMatrix, size);
                                            loadedBufferB = true;
                                        }
                                        bufferX = bufferB;
                                        break;
                                    case SHADER_PLANE_OUT:
                                        if (!loadedBufferC) {
                                            UiThreadHelper.luminances(bufferC, outMatrix, size);
                                            loadedBufferC = true;
                                        }
                                        bufferX = bufferC;
                                        break;
                                }
                            }

                            if (op.srcKind == SHADER_SRC_CHANNEL) {
                                switch (op.srcPlane) {
                                    case SHADER_PLANE_MAIN:
                                        // The row is referenced, not copied: an op whose source
                                        // and destination are the same row reads its own updates,
                                        // so MULTIPLY from OUT row 1 into OUT row 1 squares each
                                        // red value.
                                        bufferX = matrix[op.srcIndex];
                                        break;
                                    case SHADER_PLANE_BUFFER:
                                        bufferX = bufferMatrix[op.srcIndex];
                                        break;
                                    case SHADER_PLANE_OUT:
                                        bufferX = outMatrix[op.srcIndex];
                                        break;
                                }
                            }

                            if (op.srcKind == SHADER_SRC_CONSTANT) {
                                // value is replaced by a COLOR or CONSTANT source on every op that
                                // uses one, so a scalar from an earlier op never carries over.
                                value = op.constant;
                            }

                            if (op.dstKind == SHADER_DST_BUFFER) {
                                // Destination rows are selected by dstIndex within the buffer or
                                // out plane.
                                bufferOut = bufferMatrix[op.dstIndex];
                            }

                            if (op.dstKind == SHADER_DST_OUT) {
                                bufferOut = outMatrix[op.dstIndex];
                            }

                            switch (op.opType) {
                                case SHADER_TYPE_SET:
                                    // Scalar sources fill the whole row; row sources copy size
                                    // elements.
                                    if (op.srcKind == SHADER_SRC_COLOR ||
                                            op.srcKind == SHADER_SRC_CONSTANT)
                                        Arrays.fill(bufferOut, value);
                                    if (op.srcKind == SHADER_SRC_BUFFER ||
                                            op.srcKind == SHADER_SRC_CHANNEL)
                                        System.arraycopy(bufferX, 0, bufferOut, 0, size);
                                    break;
                                case SHADER_TYPE_ADD:
                                    if (op.srcKind == SHADER_SRC_COLOR ||
                                            op.srcKind == SHADER_SRC_CONSTANT) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] += value;
                                    }
                                    if (op.srcKind == SHADER_SRC_BUFFER ||
                                            op.srcKind == SHADER_SRC_CHANNEL) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] += bufferX[index];
                                    }
                                    break;
                                case SHADER_TYPE_SUBTRACT:
                                    if (op.srcKind == SHADER_SRC_COLOR ||
                                            op.srcKind == SHADER_SRC_CONSTANT) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] -= value;
                                    }
                                    if (op.srcKind == SHADER_SRC_BUFFER ||
                                            op.srcKind == SHADER_SRC_CHANNEL) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] -= bufferX[index];
                                    }
                                    break;
                                case SHADER_TYPE_MULTIPLY:
                                    if (op.srcKind == SHADER_SRC_COLOR ||
                                            op.srcKind == SHADER_SRC_CONSTANT) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] *= value;
                                    }
                                    if (op.srcKind == SHADER_SRC_BUFFER ||
                                            op.srcKind == SHADER_SRC_CHANNEL) {
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] *= bufferX[index];
                                    }
                                    break;
                                case SHADER_TYPE_DIVIDE:
                                    if (op.srcKind == SHADER_SRC_COLOR ||
                                            op.srcKind == SHADER_SRC_CONSTANT) {
                                        // Division by a scalar becomes multiplication by its
                                        // reciprocal, so a value of 4 multiplies each element by
                                        // 0.25.
                                        value = 1f / value;
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] *= value;
                                    }
                                    if (op.srcKind == SHADER_SRC_BUFFER ||
                                            op.srcKind == SHADER_SRC_CHANNEL) {
                                        // Float division never throws: a zero divisor gives
                                        // infinity or NaN, which the clamping step later maps into
                                        // range.
                                        for (index = 0; index < size; index++)
                                            bufferOut[index] /= bufferX[index];
                                    }
                                    break;
                            }

                            // writing to a plane invalidates its cached values
                            switch (op.dstKind) {
                                // The main plane is never a destination, so its cached luminances
                                // stay valid for the whole pass.
                                case SHADER_DST_BUFFER:
                                    loadedBufferMatrix = false;
                                    loadedBufferB = false;
                                    break;
                                case SHADER_DST_OUT:
                                    loadedOutMatrix = false;
                                    loadedBufferC = false;
                                    break;
                            }
                        }

                        // The out plane starts at zero, so any channel that no op writes stays 0;
                        // a config that never writes OUT row 0 produces a fully transparent icon.
                        for (int j = 0; j < size; j++) {
                            int a = (int) outMatrix[0][j];
                            int r = (int) outMatrix[1][j];
                            int g = (int) outMatrix[2][j];
                            int bl = (int) outMatrix[3][j];
                            // The casts truncate toward zero, NaN becomes 0 and infinities
                            // saturate, so after clamping 300 becomes 255 and -5 becomes 0.
                            if (a > 255) a = 255;
                            else if (a < 0) a = 0;
                            if (r > 255) r = 255;
                            else if (r < 0) r = 0;
                            if (g > 255) g = 255;
                            else if (g < 0) g = 0;
                            if (bl > 255) bl = 255;
                            else if (bl < 0) bl = 0;

                            argb[j] = Color.argb(a, r, g, bl);
                        }

                        Bitmap.Config config = b.getConfig();
                        // getConfig can return null for some bitmaps, and ARGB_8888 is then used
                        // for the rebuilt bitmap.
                        if (config == null) config = Bitmap.Config.ARGB_8888;
                        Bitmap transformedBitmap = Bitmap.createBitmap(argb, width, height, config);

                        // Uses the launcher's resources for the right display density when
                        // available; otherwise the bitmap is marked with the default density.
                        Context mContext = LauncherAppState.INSTANCE.mContext;
                        if (mContext != null) {
                            d = new BitmapDrawable(mContext.getResources(), transformedBitmap);
                        } else {
                            transformedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                            d = new BitmapDrawable(transformedBitmap);
                        }
                    }
                    if (d != null) drawable = d;
                }
                // Stores the composed, possibly shaded, icon; cacheIcon never overwrites an
                // existing file.
                cacheIcon(iconKey, null, drawable);
            }
        }

        // Non-adaptive icons are drawn into a launcher-sized bitmap at the smaller of the
        // normalizer's scale and the scale that leaves room for the shadow; adaptive icons are
        // returned as they are.
        LauncherIcons launcherIconFactory = LauncherIcons.obtain(context);
        Resources resources = context.getResources();

        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable)) {
            RectF crop = new RectF();
            IconNormalizer normalizer = IconNormalizer.getInstance(context);
            float scale = normalizer.getScale(drawable, crop, null, null);
            drawable = new BitmapDrawable(resources, launcherIconFactory.createIconBitmap(drawable, Math.min(scale, ShadowGenerator.getScaleForBounds(crop)), true));
        }

        launcherIconFactory.recycle();
        return drawable;
    }

    /**
     * Reads the PNG written by cacheIcon for the same key and suffix; a missing file or a failed
     * read returns null.
     */
    public final Drawable loadCachedIcon(String packageName, String type) {
        File cacheFile = new File(cacheFilePath(packageName, type));
        if (cacheFile.exists()) {
            try (FileInputStream is = new FileInputStream(cacheFilePath(packageName, type))) {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
            } catch (Exception e) {
                Log.e("IconsHandler", "Unable to get drawable from cache " + e);
            }
        }
        return null;
    }

    /**
     * Builds the dropdown of icon sources for one item; picking a row closes it and opens
     * ChooseIconActivity for that pack. Returns null when no pack is installed. Row 0 is the
     * default entry that PackAdapter inserts into pair.first, so pos indexes pair.first directly.
     */
    public ListPopupWindow createIconPicker(EditBottomSheet bottomSheet, ImageView icon, ItemInfo itemInfo, ComponentName cn, boolean isAppShortcut) {
        Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
        Resources res = context.getResources();
        Pair<List<String>, List<String>> pair = getAppList();
        PackAdapter adapter = new PackAdapter(launcher, pair.first);
        ListPopupWindow dropDown = new ListPopupWindow(launcher);
        dropDown.setAdapter(adapter);
        final int minWidth = res.getDimensionPixelSize(R.dimen.edit_dialog_min_width);
        dropDown.setWidth(minWidth);
        dropDown.setAnchorView(icon);
        dropDown.setModal(true);
        dropDown.setOnItemClickListener((parent, view, pos, id) -> {
            dropDown.dismiss();
            // The sheet closes 350 ms after the popup is dismissed.
            new Handler().postDelayed(() -> bottomSheet.handleClose(true), 350);
            ChooseIconActivity.setItemInfo(itemInfo);
            Intent intent = new Intent(context, ChooseIconActivity.class);
            intent.putExtra("app_package", cn.getPackageName());
            intent.putExtra("app_label", itemInfo.title);
            // For row 0 this is the null entry PackAdapter inserted, meaning the default icons.
            intent.putExtra("icon_pack_package", pair.first.get(pos));
            intent.putExtra("app_is_shortcut", isAppShortcut);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The default entry also sends the package of every launchable activity for the
            // current user.
            if (pos == 0) {
                ArrayList<String> defaultAppsPackages = new ArrayList<>();
                LauncherAppsCompat mLauncherApps = LauncherAppsCompat.getInstance(context);
                UserHandle myUserHandle = Process.myUserHandle();
                List<LauncherActivityInfo> activityList = mLauncherApps.getActivityList(null, myUserHandle);

                for (LauncherActivityInfo appInfo : activityList) {
                    defaultAppsPackages.add(appInfo.getComponentName().getPackageName());
                }
                intent.putExtra("default_apps_infos", defaultAppsPackages);
            }
            context.startActivity(intent);
        });

        // The popup background follows the dark or light main colour of the theme.
        boolean isDark = ColorUtils.isDarkTheme(context, R.attr.isMainColorDark);
        int desiredBackgroundResourceId = isDark ? R.color.icon_edit_dialog_dark_background_color : R.color.icon_edit_dialog_light_background_color;
        int desiredBackgroundColor = context.getResources().getColor(desiredBackgroundResourceId);
        dropDown.setBackgroundDrawable(new ColorDrawable(desiredBackgroundColor));
        // The picker is offered only when at least one pack is installed, although the adapter
        // always adds the default row.
        return !pair.second.isEmpty() ? dropDown : null;
    }

    /**
     * Fills drawableNames from the pack's drawable list, preferring the compiled res/xml resource
     * and falling back to the drawable.xml asset. On any failure it collects names from the
     * appfilter instead through loadIconPack(pack, false). An empty pack name leaves the list
     * untouched and returns its current contents.
     */
    public List<String> loadDrawableNames(String pack) {
        if (!"".equalsIgnoreCase(pack)) {
            drawableNames.clear();
            InputStream inputStream = null;
            try {
                XmlPullParser parser;
                Resources res = packageManager.getResourcesForApplication(pack);
                int resId = res.getIdentifier("drawable", "xml", pack);
                if (resId == 0) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    parser = factory.newPullParser();
                    inputStream = res.getAssets().open("drawable.xml");
                    parser.setInput(inputStream, null);
                } else {
                    parser = res.getXml(resId);
                }

                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                     eventType = parser.next()) {

                    if (eventType == XmlPullParser.START_TAG) {

                        if (parser.getName().equals("item")) {
                            final String drawableName = parser.getAttributeValue(null, "drawable");

                            // Keeps each name once; an item without a drawable attribute adds a
                            // single null, which findMatchingDrawables skips.
                            if (!drawableNames.contains(drawableName))
                                drawableNames.add(drawableName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("IconsHandler", "Error parsing drawable.xml for package " + pack + " we will now parse the icons from appfilter.xml");
                loadIconPack(pack, false);
            } finally {
                if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
            }
        }
        return drawableNames;
    }

    /**
     * getCacheDir creates the folder when it is missing, so the early return happens only when
     * that creation failed.
     */
    public final void deleteCachedIcons() {
        File file = new File(getCacheDir() + "/");
        if (!file.isDirectory()) return;
        File[] files = file.listFiles();
        for (File value : files) {
            if (!value.delete())
                Log.e("IconsHandler", "Failed to delete file: " + value.getAbsolutePath());
        }
    }

    /**
     * Writes nothing if a file already exists, so an entry is replaced only after
     * deleteCachedIcons; a drawable that cannot be rasterised leaves no file.
     */
    public final void cacheIcon(String packageName, String suffix, Drawable drawable) {
        File cacheFile = new File(cacheFilePath(packageName, suffix));
        if (cacheFile.exists()) return;
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e("IconsHandler", "Unable to store drawable in cache " + e);
        }
    }

    /**
     * Two modes: with isIcon true it resets all active-pack fields and refills them from the pack,
     * and with false it only collects drawable names into drawableNames. The default pack returns
     * right after the reset, leaving every map empty. Any parse error is logged and ends the pass,
     * keeping whatever was collected up to that point.
     */
    public void loadIconPack(String pack, boolean isIcon) {
        if (isIcon) {
            packPackage = pack;
            componentDrawables.clear();
            componentPrefixes.clear();
            dynamicClocks.clear();
            backBitmaps.clear();
            iconMask = null;
            iconUpon = null;
            shaderConfig = null;
            iconScale = 1.0f;
        } else
            drawableNames.clear();

        if (isDefaultPack() && isIcon) return;
        InputStream inputStream = null;
        try {
            XmlPullParser parser;
            Resources res = packageManager.getResourcesForApplication(pack);
            // Only active-pack mode replaces packResources, so collecting names for another pack
            // leaves the rendering state alone.
            if (isIcon) packResources = res;
            // Same lookup order as loadDrawableNames: a compiled XML resource first, then an asset
            // file.
            int resId = res.getIdentifier("appfilter", "xml", pack);
            if (resId == 0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                inputStream = res.getAssets().open("appfilter.xml");
                parser.setInput(inputStream, null);
            } else parser = res.getXml(resId);

            // A shader config is read only for the active pack; its absence, or a missing
            // resource, leaves shaderConfig null.
            if (isIcon) {
                shaderConfig = null;
                if (!isDefaultPack()) {
                    resId = packResources.getIdentifier("shader", "xml", packPackage);
                    if (resId != 0) {
                        try {
                            XmlResourceParser shaderXml = packResources.getXml(resId);
                            shaderConfig = UiThreadHelper.parseShaderConfig(shaderXml);
                        } catch (Resources.NotFoundException ignored) {}
                    }
                }
            }

            int eventType;
            for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {

                // Only start tags carry the data used here.
                if (eventType != XmlPullParser.START_TAG) continue;

                if (isIcon) {
                    // Each attribute whose name begins with "img" (img1, img2 and so on) adds one
                    // background; names that do not resolve to a bitmap are skipped.
                    if (parser.getName().equals("iconback")) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).startsWith("img")) {
                                String drawable = parser.getAttributeValue(i);
                                Bitmap iconBack = loadBitmap(drawable);
                                if (iconBack != null)
                                    backBitmaps.add(iconBack);
                            }
                        }
                        continue;
                    } else if (parser.getName().equals("iconmask")) {
                        // The mask is taken only when the first attribute is named img1.
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1"))
                            iconMask = loadBitmap(parser.getAttributeValue(0));
                        continue;
                    } else if (parser.getName().equals("iconupon")) {
                        // The overlay uses the first attribute, whatever its name.
                        if (parser.getAttributeCount() > 0)
                            iconUpon = loadBitmap(parser.getAttributeValue(0));
                        continue;
                    } else if (parser.getName().equals("scale")) {
                        // A non-numeric factor throws into the outer catch, which ends parsing of
                        // the rest of the file.
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor"))
                            iconScale = Float.valueOf(parser.getAttributeValue(0));
                        continue;
                    }
                }

                String tag = parser.getName();
                boolean isDynamicClock = "dynamic-clock".equals(tag);
                // Items, calendar entries and dynamic clocks share the component, drawable and
                // prefix attributes.
                if ("calendar".equals(tag) || "item".equals(tag) || isDynamicClock) {
                    String componentName = null;
                    String drawableName = null;
                    String prefix = null;

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        if ("component".equals(name)) componentName = parser.getAttributeValue(i);
                        else if ("drawable".equals(name)) drawableName = parser.getAttributeValue(i);
                        else if ("prefix".equals(name)) prefix = parser.getAttributeValue(i);
                    }

                    // Clock styles are recorded only when the drawable exists in the pack; missing
                    // layer indices default to -1 and missing default times to 0, so
                    // hourLayerIndex="0" alone gives (0,-1,-1,0,0,0).
                    if (isDynamicClock && isIcon && drawableName != null) {
                        int baseId = getDrawableId(pack, drawableName, res);
                        if (baseId != 0) {
                            String hStr = parser.getAttributeValue(null, "hourLayerIndex");
                            String mStr = parser.getAttributeValue(null, "minuteLayerIndex");
                            String sStr = parser.getAttributeValue(null, "secondLayerIndex");
                            String dhStr = parser.getAttributeValue(null, "defaultHour");
                            String dmStr = parser.getAttributeValue(null, "defaultMinute");
                            String dsStr = parser.getAttributeValue(null, "defaultSecond");

                            if (hStr == null) hStr = "-1";
                            if (mStr == null) mStr = "-1";
                            if (sStr == null) sStr = "-1";
                            if (dhStr == null) dhStr = "0";
                            if (dmStr == null) dmStr = "0";
                            if (dsStr == null) dsStr = "0";

                            try {
                                final ThemedIconFactory.ThemedIconStyle style = new ThemedIconFactory.ThemedIconStyle(
                                        Integer.parseInt(hStr),
                                        Integer.parseInt(mStr),
                                        Integer.parseInt(sStr),
                                        Integer.parseInt(dhStr),
                                        Integer.parseInt(dmStr),
                                        Integer.parseInt(dsStr)
                                );
                                dynamicClocks.put(drawableName, style);
                            } catch (Exception e) {
                                Log.e("IconsHandler", "failed to parse dynamic clock ", e);
                            }
                        }
                    }

                    // Names mode records each distinct drawable name, including a null one once.
                    if (!isIcon && !drawableNames.contains(drawableName))
                        drawableNames.add(drawableName);

                    if (isIcon && componentName != null) {
                        // The first entry for a component wins; later duplicates in the file are
                        // ignored.
                        if (drawableName != null && !componentDrawables.containsKey(componentName))
                            componentDrawables.put(componentName, drawableName);
                        if (prefix != null && !componentPrefixes.containsKey(componentName))
                            componentPrefixes.put(componentName, prefix);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IconsHandler", "Error parsing appfilter.xml " + e);
        } finally {
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Draws the icon into a launcher-sized bitmap with the shared icon factory, which is returned
     * to its pool afterwards.
     */
    public Drawable normalizeIcon(Drawable icon) {
        LauncherIcons launcherIconFactory = LauncherIcons.obtain(context);
        Bitmap bmp = launcherIconFactory.createIconBitmap(icon, context);
        launcherIconFactory.recycle();
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Rediscovers installed packs and returns parallel lists sorted by label, ignoring case, so
     * index i in both lists names the same pack.
     */
    public Pair<List<String>, List<String>> getAppList() {
        loadInstalledApps();

        List<String> packageNames = new ArrayList<>();
        List<String> appNames = new ArrayList<>();

        List<AppEntry> appEntries = new ArrayList<>(this.appEntries.values());
        Collections.sort(appEntries, (o1, o2) -> o1.label.toString().compareToIgnoreCase(o2.label.toString()));

        for (AppEntry entry : appEntries) {
            packageNames.add(entry.packageName);
            appNames.add(entry.label.toString());
        }

        return new Pair<>(packageNames, appNames);
    }

    public final String cacheFilePath(String key, String suffix) {
        // Example: pack "pack.a", key "{com.example?.Main}" and suffix "_front" give
        // icons/pack.a_{com.example?.Main}_front.png under the app cache folder; with the default
        // pack the name starts with the underscore.
        return getCacheDir() + "/" + packPackage + "_" + key + (suffix == null ? "" : suffix) + ".png";
    }

    /**
     * Matches pack drawables to an app by letters only: "My Camera 2" becomes "mycamera", which
     * contains "camera", so a drawable named camera matches. Names with two letters or fewer are
     * skipped. A label with no letters becomes empty and is contained in every name, so every
     * remaining drawable matches. An unknown package falls back to using the package name as the
     * label.
     */
    public List<String> findMatchingDrawables(String name) {
        String label;
        List<String> matched = new ArrayList<>();
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) label = packageManager.getApplicationLabel(info).toString();
        else label = name;

        label = label.replaceAll("[^a-zA-Z]", "").toLowerCase();
        label = label.trim();

        for (int j = 0, total = drawableNames.size(); j < total; j++) {
            final String drawable = drawableNames.get(j);
            if (drawable != null) {
                String lowerDrawable = drawable.replaceAll("[^a-zA-Z]", "").toLowerCase();
                lowerDrawable = lowerDrawable.trim();
                if (lowerDrawable.length() > 2) {
                    if (label.contains(lowerDrawable)
                            || lowerDrawable.contains(label)) {
                        matched.add(drawable);
                    }
                }
            }
        }
        return matched;
    }

    /**
     * Choosing the active pack again switches back to the default icons unless exiting is set; the
     * task starts only for the default or an installed pack, and its constructor shows a dialog,
     * so this runs on the UI thread.
     */
    public void applyIconPack(String packageName, boolean exiting) {
        if (!exiting)
            if (packageName.equals(packPackage)) packageName = "";

        if (packageName.equals("") || appEntries.containsKey(packageName))
            new LoadIconPackTask(this, packageName).execute();
    }

    /**
     * Only bitmap-backed drawables yield a bitmap; any other drawable type gives null, so such
     * iconback, mask or overlay entries are ignored.
     */
    public final Bitmap loadBitmap(String drawableName) {
        Drawable drawable = loadDrawable(null, drawableName);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Resolves the drawable in the given package, defaulting to the active pack, and falls back to
     * packResources when the package's resources cannot be loaded; it is inflated with that
     * package's theme and returns null when the name is unknown or loading fails.
     */
    public Drawable loadDrawable(String packageName, String drawableName) {
        if (packageName == null) packageName = packPackage;
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (res == null) res = packResources;
        int resId = getDrawableId(packageName, drawableName, res);
        if (resId > 0) {
            try {
                Context themeContext = context.createPackageContext(packageName, 0);
                Resources.Theme theme = themeContext.getTheme();
                return res.getDrawable(resId, theme);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
                Log.e("IconsHandler", "failed to load drawable ", ex);
            }
        }
        return null;
    }

    /**
     * The empty string stands for the default icons.
     */
    public String getIconPack() {
        return prefs.getString("pref_icon_pack", "");
    }

    /**
     * A failed mkdirs is only logged; the File is returned anyway and later reads or writes there
     * fail.
     */
    public final File getCacheDir() {
        File iconDir = new File(context.getCacheDir() + "/icons/");
        if (!iconDir.exists()) {
            if (!iconDir.mkdirs()) {
                Log.e("IconsHandler", "failed to create icons cache folder");
            }
        }
        return iconDir;
    }

    public void saveIconPack(String packageName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_icon_pack", packageName);
        editor.apply();
    }

    public boolean isDefaultPack() {
        // Compares against the empty string, so a null packPackage does not count as the default.
        return "".equalsIgnoreCase(packPackage);
    }

    /**
     * Rebuilt from scratch on every call; a package that answers several theme actions keeps the
     * entry from its last ResolveInfo.
     */
    public void loadInstalledApps() {
        List<ResolveInfo> appList = new ArrayList<>();
        appEntries.clear();
        for (String themeAction : themeActions) {
            appList.addAll(packageManager.queryIntentActivities(new Intent(themeAction), PackageManager.GET_META_DATA));
        }
        for (ResolveInfo ri : appList) {
            String packageName = ri.activityInfo.packageName;
            AppEntry entry = new AppEntry(ri, packageManager);
            appEntries.put(packageName, entry);
        }
    }

    /**
     * Label and icon for one installed pack, as shown in pack lists and sorted by getAppList.
     */
    public static class AppEntry {
        public String packageName;
        public CharSequence label;
        public Drawable icon;

        public AppEntry(ResolveInfo ri, PackageManager packageManager) {
            this.packageName = ri.activityInfo.packageName;
            this.icon = ri.loadIcon(packageManager);
            this.label = ri.loadLabel(packageManager);
        }

        public AppEntry(String label, Drawable icon, String packageName) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
        }

    }

    /**
     * Switches the active pack in a fixed order: the constructor shows a progress dialog,
     * onPreExecute saves the choice and wipes the file cache, doInBackground loads the pack and
     * renders every launcher item into the cache, and onPostExecute migrates the icon database and
     * reloads the model. Weak references let the handler and dialog be collected while the task
     * runs.
     */
    private static class LoadIconPackTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<IconsHandler> handlerRef;
        public WeakReference<ProgressDialog> dialogRef;
        public String packName;

        public LoadIconPackTask(IconsHandler iconsHandler, String pack) {
            handlerRef = new WeakReference<>(iconsHandler);
            this.packName = pack;
            final Context context = getContext(iconsHandler);
            final LauncherAppState app = LauncherAppState.getInstance(context);
            final Launcher launcher = app.mLauncher;
            // The dialog is styled with the settings theme over the launcher activity.
            final Context theme = new ContextThemeWrapper(launcher, R.style.SettingsTheme);
            @SuppressWarnings("deprecation")
            final ProgressDialog dialog = ProgressDialog.show(theme, null, context.getString(R.string.icon_pack_loading), true, false);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public Void doInBackground(Void... params) {
            final IconsHandler iconsHandler = handlerRef.get();
            if (iconsHandler == null) return null;
            // Loading the pack must finish before the icons are rendered, since getIcon reads the
            // maps it fills.
            iconsHandler.loadIconPack(packName, true);
            final Context context = getContext(iconsHandler);
            for (LauncherActivityInfo info : Utilities.getLauncherItems(context)) {
                ComponentName cn = info.getComponentName();
                if (cn != null) {
                    // The returned icon is discarded; the call is made so the cache files get
                    // written in the background.
                    iconsHandler.getIcon(cn);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            final IconsHandler iconsHandler = handlerRef.get();
            if (iconsHandler == null) return;

            // Runs after the pack is loaded so entries whose custom pack no longer exists can be
            // reset.
            migrateCache(null);

            final Launcher launcher = LauncherAppState.INSTANCE.mLauncher;

            // The model is reloaded and the dialog dismissed only once the workspace has left icon
            // pack mode.
            launcher.getWorkspace().exitIconPackMode(() -> {
                reloadModel();
                ProgressDialog dialog = dialogRef.get();
                if (dialog != null) dialog.dismiss();
            });
        }

        @Override
        public void onPreExecute() {
            final IconsHandler iconsHandler = handlerRef.get();
            if (iconsHandler == null) return;

            final Context context = getContext(iconsHandler);
            SesameIntegration.setIconPack(context, packName);

            // Saved before the cache is wiped, so a later constructor reads the new pack.
            iconsHandler.saveIconPack(packName);

            // Cached files are removed before loading, because cacheIcon never overwrites an
            // existing file.
            clearIconCache(iconsHandler);
        }
    }

    /**
     * Rows are icon sources: position 0 is the default icons, and later positions are pack
     * packages.
     */
    private class PackAdapter extends BaseAdapter {

        public List<String> packageNames;
        public Context context;

        public PackAdapter(Context context, List<String> packageNames) {
            this.context = context;
            this.packageNames = packageNames;
            // Inserts the default row into the caller's own list, which is how createIconPicker's
            // pos lines up with pair.first.
            this.packageNames.add(0, null);
        }

        @Override
        public int getCount() {
            return packageNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click listener reads the package from its own list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.edit_dialog_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = row.findViewById(R.id.app_title);
                viewHolder.icon = row.findViewById(R.id.app_icon);
                viewHolder.checkmark = row.findViewById(R.id.checkmark);
                row.setTag(viewHolder);
            } else row = convertView;

            ViewHolder viewHolder = (ViewHolder) row.getTag();
            PackageManager mgr = context.getPackageManager();

            try {
                String packageName = packageNames.get(position);
                if (packageName == null) packageName = "";
                ApplicationInfo info;
                boolean isSelected = getIconPack().equals(packageName);
                viewHolder.checkmark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    // The default row borrows the system UI package icon.
                    Drawable icon = mgr.getApplicationIcon("com.android.systemui");
                    viewHolder.icon.setImageDrawable(icon);
                    viewHolder.title.setText(R.string.icon_pack_default);
                } else {
                    Drawable icon = mgr.getApplicationIcon(packageName);
                    info = mgr.getApplicationInfo(packageName, 0);
                    viewHolder.icon.setImageDrawable(icon);
                    viewHolder.title.setText(mgr.getApplicationLabel(info));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            return row;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView title;
            public ImageView icon;
            public ImageView checkmark;
        }

    }
}
