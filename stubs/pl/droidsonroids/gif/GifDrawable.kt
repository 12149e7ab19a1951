package pl.droidsonroids.gif

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

/**
 * Stand-in for the GIF drawable library, which ships Android natives only. It shows the GIF's
 * first frame as a bitmap; start and stop only track whether the animation runs.
 */
class GifDrawable(res: Resources, id: Int) : BitmapDrawable(res, BitmapFactory.decodeResource(res, id)) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
    }

    fun stop() {
        isRunning = false
    }
}
