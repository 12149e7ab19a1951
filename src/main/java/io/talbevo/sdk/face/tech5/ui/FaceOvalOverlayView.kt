/*
 * Draws a dark overlay across the whole view with a transparent oval cut out of it and a white
 * outline around the oval, framing a face over whatever lies beneath. onSizeChanged works out the
 * oval's bounds from the view's size, and onDraw skips the overlay until those bounds exist.
 */
package io.talbevo.sdk.face.tech5.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.talbevo.sdk.Dimen
import io.talbevo.sdk.DimenUtils

class FaceOvalOverlayView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    lateinit var backgroundPaint: Paint
    lateinit var clearPaint: Paint
    lateinit var strokePaint: Paint

    var ovalRect: RectF? = null
    var ovalTop = 0F
    var ovalBottom = 0F
    var ovalLeft = 0F
    var ovalRight = 0F

    init {
        // Software layering keeps the CLEAR paint used in onDraw working on this view's own
        // pixels, so the oval turns see-through.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#CC000000")
            style = Paint.Style.FILL
        }

        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        strokePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(Dimen.uq_stroke_xsmall)
            strokeJoin = Paint.Join.ROUND
            isDither = true
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        ovalTop = DimenUtils.dp(80)
        ovalLeft = resources.getDimension(Dimen.uq_spacing_huge)

        // Mirrors the left inset, for example a width of 1080 with a left inset of 64 gives a
        // right edge of 1016.
        ovalRight = width - ovalLeft
        ovalBottom = height * 1f - DimenUtils.dp(170)

        ovalRect = RectF(ovalLeft, ovalTop, ovalRight, ovalBottom)

        super.onSizeChanged(width, height, oldWidth, oldHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val ovalRect = ovalRect ?: return

        canvas.drawPaint(backgroundPaint)
        // Order matters: the dark fill comes first, then the oval is erased, then the outline is
        // drawn on top.
        canvas.drawOval(ovalRect, clearPaint)
        canvas.drawOval(ovalRect, strokePaint)
    }
}
