/*
 * Hosts the app drawer's search bar: a themed bar inflated into this layout, tinted and colored
 * from preferences and wallpaper colors, with a lazily drawn scroll shadow. The container calls
 * initialize() to hand over the app list and recycler view, pads the list below the bar and
 * registers this view as a listener for app updates and scrolling. Depending on the sesameSearch
 * flag, Android version and preferences, a tap opens an external search activity, an inline
 * FallbackAppsSearchView that filters appsList, or the tap handler via launchSearch().
 * resetSearch() removes the inline view and restores the click listener that onClick() cleared.
 */
package projekt.launcher.views.qsb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.SearchUiManager;
import com.android.launcher3.compatuioverrides.WallpaperColorInfo;

import support.ColorHelper;
import app.drawer.folder.QsbLayoutBase;
import app.drawer.folder.WallpaperColorListener;
import app.drawer.folder.ScrollListener;
import app.drawer.folder.FocusListener;
import app.drawer.folder.SesameIntegration;
import app.drawer.folder.QsbTapRequest;
import androidx.core.content.ContextCompat;

import projekt.launcher.App;
import projekt.launcher.R;

public class AllAppsQsbLayout extends QsbLayoutBase
        implements SearchUiManager, WallpaperColorInfo.OnChangeListener,
        AllAppsStore.OnUpdateListener, Insettable {

    /**
     * Static wrapper so other classes can re-apply the icons; it has an effect only while
     * sesameSearch is true.
     */
    public static void refreshSesameIcons(AllAppsQsbLayout qsb) {
        qsb.applySesameIcons();
    }

    public FallbackAppsSearchView fallbackSearchView;
    public boolean sesameSearch;

    /**
     * Returns the value it was given so callers can assign and test in one expression; it does not
     * refresh the icons itself.
     */
    public static boolean setSesameSearch(AllAppsQsbLayout qsb, boolean enable) {
        qsb.sesameSearch = enable;
        return enable;
    }

    public static FallbackAppsSearchView getFallbackSearchView(AllAppsQsbLayout view) {
        return view.fallbackSearchView;
    }

    // Cached shadow, generated on first draw
    public Bitmap shadowBitmap;
    public AlphabeticalAppsList appsList;

    /**
     * Shared app preferences, read on every color change, click and inflate rather than cached.
     */
    public final SharedPreferences prefs = App.getPreferences();
    /**
     * Shadow opacity, 0 to 255; 0 means draw() skips the shadow entirely.
     */
    public int shadowAlpha = 0;

    public final boolean useColoredBar;
    public final boolean useOriginalBar;

    /**
     * Captured once at construction, so later changes to the translation do not affect the
     * clamping in setInsets().
     */
    public final float originalTranslationY;
    // Translation without the top padding, used to clamp the top margin in setInsets.
    public final float topInsetOffset;

    public AllAppsRecyclerView recyclerView;
    public AllAppsContainerView appsContainer;

    public AllAppsQsbLayout(Context context) {
        this(context, null);
    }

    public AllAppsQsbLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two bar-style flags are fixed for this view's lifetime, so changing those preferences
     * needs a new view. A wallpaper color listener is queued only when SesameIntegration is not
     * connected; otherwise the sesame preference is read instead.
     */
    public AllAppsQsbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        useColoredBar = App.getPreferences().getBoolean("pref_show_search_bar_colored_g", false);
        useOriginalBar = App.getPreferences().getBoolean("pref_show_search_bar_original_g", false);
        originalTranslationY = getTranslationY();
        topInsetOffset = originalTranslationY - getPaddingTop();
        if (!SesameIntegration.isConnected()) {
            App.initCallbacks.add(new WallpaperColorListener(this));
        } else {
            sesameSearch = prefs.getBoolean("pref_enable_sesame_search", false);
        }
    }

    /**
     * Subtracts the horizontal padding of the recycler view (vertical bar layout) or the hotseat
     * layout, e.g. maxWidth 1080 with 24px padding on each side gives 1032.
     */
    @Override
    public int getAvailableWidth(int maxWidth) {
        ViewGroup recyclerViewGroup;
        if (launcher.getDeviceProfile().isVerticalBarLayout()) {
            maxWidth -= recyclerView.getPaddingLeft();
            recyclerViewGroup = recyclerView;
        } else {
            recyclerViewGroup = launcher.getHotseat().getLayout();
            maxWidth -= recyclerViewGroup.getPaddingLeft();
        }
        return maxWidth - recyclerViewGroup.getPaddingRight();
    }

    @Override
    public boolean shouldShowMic(SharedPreferences prefs) {
        return !sesameSearch && prefs.getBoolean("pref_show_search_bar_mic", true);
    }

    @Override
    public void preDispatchKeyEvent(KeyEvent event) {
    }

    @Override
    public void onSearchHidden() {
    }

    /**
     * Clamps first, e.g. 300 becomes 255, and invalidates only on a real change, so repeated
     * scroll callbacks with the same value cause no redraw.
     */
    public void setShadowAlpha(int alpha) {
        alpha = Utilities.boundToRange(alpha, 0, 255);
        if (shadowAlpha != alpha) {
            shadowAlpha = alpha;
            invalidate();
        }
    }

    /**
     * Both lookups are null-checked, so this is safe to call before the bar content is inflated;
     * it does nothing when the flag is off.
     */
    public final void applySesameIcons() {
        if (sesameSearch) {
            ImageView gIcon = findViewById(R.id.g_icon);
            View micIcon = findViewById(R.id.mic_icon);
            if (gIcon != null) {
                gIcon.setImageResource(R.drawable.ic_qsb_sesame);
            }
            if (micIcon != null) {
                micIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw shadow
        if (shadowAlpha > 0) {
            // The bitmap is built once and reused for every later frame; it is never rebuilt, so
            // size changes keep the first shadow.
            if (shadowBitmap == null) {
                // Shadow hasn't been generated yet, let's do it.
                float shadowBlur = getResources().getDimension(R.dimen.hotseat_qsb_scroll_shadow_blur_radius);
                float keyShadowDistance = getResources().getDimension(R.dimen.hotseat_qsb_scroll_key_shadow_offset);
                shadowBitmap = createShadowBitmap(shadowBlur, keyShadowDistance, 0);
            }

            // Draw the cached shadow.
            paint.setAlpha(shadowAlpha);
            drawShadow(shadowBitmap, canvas);
            // Restores full opacity so the shared paint is not left faded for other drawing that
            // uses it.
            paint.setAlpha(255);
        }

        super.draw(canvas);
    }

    public void launchSearch() {
        QsbTapRequest request = new QsbTapRequest(this, true);
        // A handled tap counts toward the hotseat tap statistic in device prefs; an unhandled one
        // falls back to the inline search view.
        if (launcher.getTapHandler().handle(request.getIntent(), request.isHotseat)) {
            // Increment hotseat tap count
            SharedPreferences prefs = Utilities.getDevicePrefs(getContext());
            int currentCount = prefs.getInt("key_hotseat_qsb_tap_count", 0);
            prefs.edit().putInt("key_hotseat_qsb_tap_count", currentCount + 1).apply();
        } else {
            // launch classic search
            if (fallbackSearchView == null) {
                // Inflated once and kept until resetSearch() drops it; the focus listener is
                // attached only on this path, not in onClick().
                fallbackSearchView = (FallbackAppsSearchView) launcher.getLayoutInflater().inflate(R
                        .layout.all_apps_google_search_fallback, this, false);
                fallbackSearchView.setup(this, appsList, recyclerView);
                fallbackSearchView.setOnFocusChangeListener(new FocusListener(this));
                addView(fallbackSearchView);
            }
            fallbackSearchView.setVisibility(VISIBLE);
            fallbackSearchView.showKeyboard();
        }
    }

    @Override
    public int getNumIcons() {
        // Uses the grid's original column count rather than the current one.
        return launcher.getDeviceProfile().inv.numColumnsOriginal;
    }

    @Override
    public void initialize(AllAppsContainerView container) {
        appsContainer = container;
        appsList = container.getApps();
        // Registering here is what makes onAppsUpdated() refresh live search results when apps
        // change.
        appsContainer.getAppsStore().mUpdateListeners.add(this);
        AllAppsRecyclerView recyclerView = container.getActiveRecyclerView();
        // The list starts below the bar: half the bar height plus extra padding, e.g. height 96
        // and extra 8 gives 56. getLayoutParams() must already be set when the container calls
        // this.
        int topPadding = getLayoutParams().height / 2 + getResources().getDimensionPixelSize(R.dimen.all_apps_extra_search_padding);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.addOnScrollListener(new ScrollListener(this));
        recyclerView.setVerticalFadingEdgeEnabled(true);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAppsUpdated() {
        if (fallbackSearchView != null) {
            fallbackSearchView.refreshResults();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers here and unregisters in onDetachedFromWindow(), so the global instance holds
        // no detached view; the immediate call applies the current colors without waiting for a
        // change.
        WallpaperColorInfo instance = WallpaperColorInfo.getInstance(getContext());
        instance.mListeners.add(this);
        onExtractedColorsChanged(instance);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == this) {
            // The intent names an explicit package; if it is not installed the exception is
            // swallowed and the tap does nothing.
            if (sesameSearch) {
                Activity activity = LauncherAppState.INSTANCE.mLauncher;
                if (activity != null) {
                    try {
                        Intent intent = new Intent("ninja.sesame.app.action.OPEN_SEARCH");
                        intent.setPackage("ninja.sesame.app.edge");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            } else if (!Utilities.ATLEAST_NOUGAT || prefs.getBoolean("pref_use_fallback_search", true)) {
                if (fallbackSearchView == null) {
                    // The click listener is cleared while the inline view exists so taps go to the
                    // text field; resetSearch() restores it.
                    setOnClickListener(null);
                    fallbackSearchView = (FallbackAppsSearchView) launcher.getLayoutInflater().inflate(R
                            .layout.all_apps_google_search_fallback, this, false);
                    fallbackSearchView.appsView = appsContainer;
                    fallbackSearchView.setup(this, appsList, recyclerView);
                    addView(fallbackSearchView);
                }
                fallbackSearchView.showKeyboard();
            } else {
                launchSearch();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        WallpaperColorInfo.getInstance(getContext()).mListeners.remove(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onExtractedColorsChanged(WallpaperColorInfo wallpaperColorInfo) {
        Context context = this.getContext();
        String launcherTheme = prefs.getString("pref_launcher_theme", "transparent_theme");
        boolean qsbCustom = prefs.getBoolean("pref_drawer_qsb_color_toggle", false);
        // A stored color of 0 is treated as unset, the same as the toggle being off, and falls
        // back to the theme color.
        int qsbColor = !qsbCustom ? 0 : prefs.getInt("pref_drawer_qsb_color", 0);
        if (qsbColor == 0) {
            int resource;
            switch (launcherTheme) {
                case "dark_theme":
                    resource = R.color.qsb_background_drawer_dark;
                    break;
                case "black_theme":
                    resource = R.color.qsb_background_drawer_black;
                    break;
                case "transparent_theme":
                    resource = R.color.qsb_background_drawer_transparent;
                    break;
                case "light_theme":
                    resource = R.color.qsb_background_drawer_default;
                    break;
                default:
                    // An unknown theme name leaves the current bar color unchanged.
                    return;
            }
            setQsbColor(ContextCompat.getColor(context, resource));
        } else {
            setQsbColor(qsbColor);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The colored style wins when both flags are set.
        int theme = useColoredBar ? R.style.HotseatQsbTheme_Colored : useOriginalBar ? R.style.HotseatQsbTheme_Original : R.style.HotseatQsbTheme;
        View.inflate(new ContextThemeWrapper(getContext(), theme), R.layout.qsb_hotseat_content, this);
        ImageView g_icon = findViewById(R.id.g_icon);
        ImageView mic_icon = findViewById(R.id.mic_icon);
        applySesameIcons();
        // Push it down by the height of the status bar through a margin
        final int statusBarHeightResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.topMargin += getResources().getDimensionPixelSize(statusBarHeightResourceId > 0 ? statusBarHeightResourceId : R.dimen.status_bar_height);

        // Show or hide the drawer search bar
        if (prefs.getBoolean("pref_show_drawer_search_bar", true)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        int overrideColor;
        if (prefs.getBoolean("pref_drawer_qsb_color_toggle", false)) {
            overrideColor = prefs.getInt("pref_gicon_qsb_drawer_color", Color.WHITE);
        } else {
            if (useColoredBar) {
                overrideColor = ColorHelper.getWallpaperColor(getContext());
            } else if (useOriginalBar) {
                overrideColor = Color.WHITE;
            } else {
                overrideColor = ColorHelper.getThemeColor(getContext(), android.R.attr.textColorPrimary);
            }
        }
        // White means no tint, so the icons keep the theme's own colors; any other color is
        // applied to both icons.
        if (overrideColor != Color.WHITE) {
            g_icon.setColorFilter(overrideColor);
            mic_icon.setColorFilter(overrideColor);
        }
    }

    /**
     * Drops the inline search view so the next tap rebuilds it with the current list and recycler
     * view.
     */
    @Override
    public void resetSearch() {
        // Hide shadow
        setShadowAlpha(0);
        // Clear the search query
        if (fallbackSearchView != null) {
            fallbackSearchView.clearSearchResult();
            setOnClickListener(this);
            removeView(fallbackSearchView);
            this.fallbackSearchView = null;
        }
    }

    @Override
    public void startSearching() {
        // Posted so the click runs after the current message, when layout and initialize() have
        // completed.
        post(() -> onClick(this));
    }

    @Override
    public void setInsets(Rect insets) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Clamp top margins so that the view is always visible.
        mlp.topMargin = Math.round(Math.max(-originalTranslationY, insets.top - topInsetOffset));
        requestLayout();
        DeviceProfile grid = this.launcher.getDeviceProfile();
        boolean hasBottomWidget = this.launcher.getAllAppsController().mBottomWidget != null;
        float offset;
        if (grid.isVerticalBarLayout()) {
            offset = 0;
        } else {
            int hotseatPadding = grid.hotseatIconDrawablePaddingPx;
            int qsbInset = HotseatQsbWidget.getInset(launcher, insets);
            // E.g. topMargin 48, qsbInset 10, translation 20, hotseat padding 6 and insets.bottom
            // 42 give 126; without a bottom widget the qsbInset is taken back off, giving 116.
            offset = mlp.topMargin + qsbInset + originalTranslationY + hotseatPadding;
            // With no bottom inset, the widget height minus the hotseat padding stands in for it.
            offset += (insets.bottom == 0
                    ? getResources().getDimensionPixelSize(R.dimen.qsb_widget_height) - hotseatPadding
                    : insets.bottom);
            if (!hasBottomWidget) {
                offset -= qsbInset;
            }
        }
        this.launcher.getAllAppsController().setScrollRangeDelta(offset);
    }
}
