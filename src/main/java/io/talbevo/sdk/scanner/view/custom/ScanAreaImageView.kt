/*
 * Draws a translucent overlay over the image with a rounded, transparent scan window, a white
 * outline and L-shaped corner marks. On API 28 and above, a window-insets listener records a
 * horizontal display-cutout inset in cutoutInset. onSizeChanged reads that inset when it works out
 * scanRect and borderPath, and onDraw paints both. onDraw paints nothing extra until onSizeChanged
 * has run at least once.
 */
package io.talbevo.sdk.scanner.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets

import androidx.appcompat.widget.AppCompatImageView

import io.talbevo.sdk.Dimen

class ScanAreaImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint()
    private var top: Float = 0f
    private var bottom: Float = 0f
    private var left: Float = 0f
    private var right: Float = 0f

    /**
     * Null until the first size change; onDraw uses it as the signal that borderPath is also
     * ready.
     */
    private var scanRect: RectF? = null
    /**
     * Written only by applyCutoutInsets and read only by onSizeChanged, so a new value changes the
     * geometry only on the next size change.
     */
    private var cutoutInset: Int = 0

    private lateinit var borderPath: Path

    init {
        // With a software layer the view draws into its own bitmap, so the CLEAR paint below
        // erases only this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // The alpha byte 0x60 makes this a semi-transparent black.
        overlayPaint.color = Color.parseColor("#60000000")
        overlayPaint.style = Paint.Style.FILL

        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        borderPaint.color = Color.WHITE
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = resources.getDimension(Dimen.uq_stroke_xsmall)
        borderPaint.strokeJoin = Paint.Join.ROUND
        borderPaint.isDither = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOnApplyWindowInsetsListener { view, windowInsets ->
                applyCutoutInsets(this, view, windowInsets)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Copied to a local so the null check holds for the draw calls below.
        val rect = scanRect
        if (rect != null) {
            canvas.drawPaint(overlayPaint)                               // overlay background
            canvas.drawRoundRect(rect, 10f, 10f, clearPaint)             // punch transparency
            canvas.drawRoundRect(rect, 10f, 10f, borderPaint)            // base border
            canvas.drawPath(borderPath, borderPaint)                     // corner marks
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Scan area height is 4/6 of the width left between the cutout insets
        val scanAreaWidth = w - (2 * cutoutInset)
        // Int width times 4 is divided by the Float 6f, so the fraction is kept. For w = 1080, h =
        // 1920 and no inset, the height is 720, top is 600 and bottom is 1320.
        val scanAreaHeight = scanAreaWidth * 4 / 6f

        val dimen = resources.getDimension(Dimen.uq_spacing_small)

        // Define scan rect
        top = (h - scanAreaHeight) / 2f
        // Side margins are mirrored, so right sits the same distance from the right edge as left
        // does from the left edge.
        left = resources.getDimension(Dimen.uq_spacing_xlarge) + cutoutInset
        right = w - left
        bottom = (h + scanAreaHeight) / 2f
        scanRect = RectF(left, top, right, bottom)

        // Build L-shaped border corners
        borderPath = Path()
        // Each corner is a separate two-segment polyline pushed outward by the small spacing, so
        // the marks sit just outside the rounded outline. setLastPoint on the empty path acts as
        // the first moveTo.
        borderPath.fillType = Path.FillType.EVEN_ODD

        // Top-left
        borderPath.setLastPoint(left - dimen, top + resources.getDimension(Dimen.uq_spacing_large) - dimen)
        borderPath.lineTo(left - dimen, top - dimen)
        borderPath.lineTo(left + resources.getDimension(Dimen.uq_spacing_xxlarge) - dimen, top - dimen)

        // Top-right
        borderPath.moveTo(right - resources.getDimension(Dimen.uq_spacing_xxlarge) + dimen, top - dimen)
        borderPath.lineTo(right + dimen, top - dimen)
        borderPath.lineTo(right + dimen, top + resources.getDimension(Dimen.uq_spacing_large) - dimen)

        // Bottom-right
        borderPath.moveTo(right + dimen, bottom - resources.getDimension(Dimen.uq_spacing_large) + dimen)
        borderPath.lineTo(right + dimen, bottom + dimen)
        borderPath.lineTo(right - resources.getDimension(Dimen.uq_spacing_xxlarge) + dimen, bottom + dimen)

        // Bottom-left
        borderPath.moveTo(left - dimen, bottom - resources.getDimension(Dimen.uq_spacing_large) + dimen)
        borderPath.lineTo(left - dimen, bottom + dimen)
        borderPath.lineTo(left + resources.getDimension(Dimen.uq_spacing_xxlarge) - dimen, bottom + dimen)

        super.onSizeChanged(w, h, oldw, oldh)
    }

    companion object {
        /**
         * Always returns the insets unchanged, so other listeners still receive them.
         */
        private fun applyCutoutInsets(
            view: ScanAreaImageView,
            container: View,
            windowInsets: WindowInsets
        ): WindowInsets {
            var cutoutRight = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The safe insets cover an ordinary notch; the waterfall's curved edge is kept too.
                windowInsets.displayCutout?.let { cutout ->
                    cutoutRight = maxOf(cutout.waterfallInsets.left, cutout.safeInsetLeft, cutout.safeInsetRight)
                }
                // A zero result leaves the earlier inset in place rather than resetting it.
                if (cutoutRight > 0) {
                    view.cutoutInset = cutoutRight
                    view.invalidate() // Force redraw
                }
            } else {
                // Below API 30 no waterfall insets are read, so only the right safe inset is used.
                windowInsets.displayCutout?.let { cutout ->
                    cutoutRight = cutout.safeInsetRight
                }
                if (cutoutRight > 0) {
                    view.cutoutInset = cutoutRight
                    view.invalidate()
                }
            }
            return windowInsets
        }
    }
}
