/*
 * Reads the style and visibility preferences once at construction, so a changed setting shows only
 * on a newly created view. setMarkersCount and setActiveMarker store their value and invalidate
 * the view. onDraw then lays the markers out, centred, from those two fields.
 */
package app.drawer.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import projekt.launcher.App

/**
 * The home screen's page indicator: one dot per workspace page, the current one in activeColor,
 * or with the "line" style one segment per page across the width. Hidden in the "hidden" mode.
 */
class PageIndicatorDots(context: Context, attrs: AttributeSet?) : PageIndicatorView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = App.getPreferences().getString("page_indicator_style", "dots") == "line"
    private var markers = 0
    private var activeMarker = 0

    init {
        if (App.getPreferences().getString("page_indicator_mode", "shown") == "hidden") visibility = GONE
    }

    override fun setMarkersCount(numMarkers: Int) {
        markers = numMarkers
        invalidate()
    }

    override fun setActiveMarker(activePage: Int) {
        activeMarker = activePage
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The dot radius is half the view height. With height 12 and 5 dots, r = 6 and slot = 18,
        // so the dots span 90 px starting at (width - 90) / 2.
        val r = height / 2f
        // Each marker takes a slot of this width: a dot and a gap of half its size, or a segment.
        val slot = if (line) width / markers.toFloat() else 3 * r
        val left = (width - markers * slot) / 2
        // With zero markers the line slot divides by zero to infinity in float arithmetic, but the
        // loop then draws nothing.
        for (i in 0 until markers) {
            paint.color = if (i == activeMarker) activeColor else inActiveColor
            // Line segments are r tall, sit vertically from r/2 to 3r/2, and fill the whole width
            // with no gap between them.
            if (line) canvas.drawRect(left + i * slot, r / 2, left + (i + 1) * slot, r * 3 / 2, paint)
            else canvas.drawCircle(left + i * slot + slot / 2, r, r, paint)
        }
    }
}
