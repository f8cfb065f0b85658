/*
 * Base view for launcher page indicators that fixes its colors at construction and places itself
 * above the dock when it gets insets. Styled attributes decide whether it belongs to a folder, and
 * the wallpaper's dark-text support picks black or white. setInsets changes layout params only for
 * non-folder indicators. The PageIndicator callbacks are empty open hooks, so subclasses do the
 * drawing and marker logic.
 */
package app.drawer.folder

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Insettable
import com.android.launcher3.Launcher
import com.android.launcher3.compatuioverrides.WallpaperColorInfo
import com.android.launcher3.pageindicators.PageIndicator
import projekt.launcher.App
import projekt.launcher.R
import support.ColorHelper

open class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : View(context, attrs, defStyleAttr, defStyleRes), PageIndicator, Insettable {
    private val mLauncher: Launcher = Launcher.getLauncher(context)
    /**
     * Read once from the styled attributes. When true, setInsets leaves the layout params
     * untouched.
     */
    private val mIsFolder: Boolean

    val activeColor: Int
    val inActiveColor: Int

    init {
        val attributes = context.obtainStyledAttributes(attrs, com.android.launcher3.R.styleable.PageIndicatorBase, defStyleAttr, 0)
        mIsFolder = attributes.getBoolean(com.android.launcher3.R.styleable.PageIndicatorBase_pageIndicatorFolder, false)
        val styledColor = attributes.getColor(com.android.launcher3.R.styleable.PageIndicatorBase_pageIndicatorColor,
                ColorHelper.getThemeColor(context, android.R.attr.colorControlHighlight)
        )
        attributes.recycle()

        // With the default style color, colorControlHighlight, inActiveColor takes that color's
        // alpha. For example, alpha 0x33 on white gives a faint white.
        activeColor = (if (WallpaperColorInfo.getInstance(context).mSupportsDarkText) Color.BLACK else Color.WHITE)
        // Active color with the alpha of the styled color
        inActiveColor = ColorUtils.setAlphaComponent(activeColor, Color.alpha(styledColor))
    }

    var currentContainer = Container.WORKSPACE

    /**
     * setMarkersCount receives the previous count only when the container actually changes. The
     * new container is stored afterwards.
     */
    open fun setCurrentContainer(prevCount: Int, currentContainer: Container) {
        if (currentContainer != this.currentContainer) {
            setMarkersCount(prevCount)

            this.currentContainer = currentContainer
        }
    }

    /**
     * Empty here. Subclasses override it to react to marker counts, including the call from
     * setCurrentContainer.
     */
    override fun setMarkersCount(numMarkers: Int) { }

    override fun setInsets(insets: Rect) {
        if (!mIsFolder) {
            val dp: DeviceProfile = mLauncher.getDeviceProfile()
            val lp = layoutParams as FrameLayout.LayoutParams
            if (dp.isVerticalBarLayout) {
                lp.leftMargin = dp.workspacePadding.left + dp.workspaceCellPaddingXPx
                lp.rightMargin = dp.workspacePadding.right + dp.workspaceCellPaddingXPx
                lp.bottomMargin = dp.workspacePadding.bottom
            } else {
                // The dot indicator subtracts page spacing twice. For example, a 100 px hotseat
                // with 16 px spacing gives 68, and with a 24 px bottom inset the margin is 92.
                // With the dock off, only the inset remains.
                val qsbHeight = if (App.getPreferences().getBoolean("pages_enable_dock", true))
                    (dp.hotseatBarSizePx - dp.defaultPageSpacingPx * (if (id == R.id.dot_page_indicator) 2 else 1))
                else 0
                lp.leftMargin = 0
                lp.rightMargin = 0
                lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                lp.bottomMargin = qsbHeight + insets.bottom
            }
            // Reassigning layoutParams triggers a new layout with the changed margins.
            layoutParams = lp
        }
    }

    enum class Container {
        WORKSPACE, HOTSEAT
    }

    /**
     * The remaining PageIndicator and animation hooks do nothing in this base class.
     */
    override fun setActiveMarker(activePage: Int) {}

    open fun setScroll(currentScroll: Int, totalScroll: Int) {}

    open fun setShouldAutoHide(shouldAutoHide: Boolean) {}

    open fun pauseAnimations() {}

    open fun skipAnimationsToEnd() {}
}
