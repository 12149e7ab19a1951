package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Stand-in for the GIF image view of the GIF drawable library: a GIF resource set on it becomes a
 * [GifDrawable]; any other resource is shown as usual.
 */
class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    override fun setImageResource(resId: Int) {
        val value = android.util.TypedValue()
        resources.getValue(resId, value, true)
        if (value.string?.endsWith(".gif") == true) setImageDrawable(GifDrawable(resources, resId))
        else super.setImageResource(resId)
    }
}
