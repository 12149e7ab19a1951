package io.talbevo.sdk.face.tech5.base.opengl

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.talbevo.sdk.HeadPose

/**
 * Stand-in for the 3-D head overlay renderer (an OpenGL engine, not rebuilt here): a plain view
 * that keeps the pose and display state the face screen sets on it and draws nothing.
 */
class RajawaliHeadOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    class AnimatedObject {
        var isDisplayed = false
            private set

        fun setDisplayed(displayed: Boolean) {
            isDisplayed = displayed
        }
    }

    class Renderer {
        val animatedObject = AnimatedObject()
        var released = false
            private set

        fun hasAnimatedObjects() = !released

        fun release() {
            released = true
        }
    }

    val renderer = Renderer()
    var headPose = HeadPose.AHEAD
        private set

    fun setHeadPose(pose: HeadPose) {
        headPose = pose
    }

    fun startNewFaceDetection() {
        headPose = HeadPose.AHEAD
        renderer.animatedObject.setDisplayed(false)
    }

    fun removeRenderer() {
        renderer.release()
    }
}
