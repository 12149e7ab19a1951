/*
 * Runs the last steps of NFCActivity's progress UI on the main looper. invokeSuspend advances the
 * progress step, and 400 ms later the done view and GIF animation appear. After another 2500 ms
 * the activity finishes with RESULT_OK.
 */
package io.talbevo.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import io.talbevo.sdk.reader.passport.view.NFCActivity
import pl.droidsonroids.gif.GifDrawable

internal class PostDataCoroutine(val activity: NFCActivity) {


    fun invokeSuspend(): Boolean {
        activity.updateProgress(++activity.progressStep)

        val handler = Handler(Looper.getMainLooper())
        // Returns postDelayed's result: true when the callback was queued, not when it ran.
        return handler.postDelayed({
            showDoneState(activity)
        }, 400L)
    }

    companion object {

        fun showDoneState(activity: NFCActivity) {
            activity.binding.progressView.visibility = View.GONE
            activity.binding.doneView.visibility = View.VISIBLE
            activity.binding.animationView.setImageResource(R.drawable.uq_core_animation_done)
            (activity.binding.animationView.drawable as GifDrawable).start()

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                finishWithResult(activity)
            }, 2500L)
        }

        fun finishWithResult(activity: NFCActivity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
