package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import io.talbevo.backend.StandInBackend
import io.talbevo.camera.StandInCamera
import io.talbevo.sdk.core.FaceSessionActivity
import io.talbevo.sdk.core.TalbevoBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.face.tech5.FacialRecognitionActivity
import io.talbevo.sdk.face.tech5.ui.FacialRecognitionFragment
import io.talbevo.sdk.face.tech5.ui.VerificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        TalbevoSDK.init(context)
        StandInCamera.unbindAll()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opens the verification screen for [intent] (as FacialRecognitionActivity starts it) and
     * returns it with its face fragment, camera bound.
     */
    private fun verification(intent: Intent): VerificationActivity {
        val activity = Robolectric.buildActivity(VerificationActivity::class.java, intent).setup().get()
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        repeat(100) {
            idle()
            if (fragment(activity)?.view?.findViewById<View>(R.id.view_stub) == null) return activity
            Thread.sleep(20)
        }
        return activity
    }

    private fun fragment(activity: VerificationActivity) =
        activity.supportFragmentManager.findFragmentByTag("FacialRecognitionFragment") as FacialRecognitionFragment?

    /**
     * Taps start and hands the camera frames (the face, moved back and forth) until the screen
     * finishes.
     */
    private fun capture(activity: VerificationActivity, frames: List<ByteArray>) {
        fragment(activity)!!.requireView().findViewById<View>(R.id.btnStart).performClick()
        var frame = 0
        repeat(600) {
            if (activity.isFinishing) return
            StandInCamera.deliver(frames[frame++ % frames.size])
            Thread.sleep(20)
            idle()
        }
    }

    private fun Activity.result() = shadowOf(this).resultCode to shadowOf(this).resultIntent

    @Test
    fun aFaceSessionReturnsTheBackendsValidation() {
        val intent = TalbevoBuilder.FaceSession().setToken("test-token").setSessionId("session-1").setMinimumMatchLevel(3)
            .enableRootedDeviceUsage().build(context)
        val session = Robolectric.buildActivity(FaceSessionActivity::class.java, intent).setup().get()
        val faceIntent = shadowOf(session).nextStartedActivityForResult.intent
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, Intent(faceIntent)).setup().get()
        val verifyIntent = shadowOf(recognition).nextStartedActivityForResult.intent

        val verification = verification(Intent(verifyIntent))
        capture(verification, listOf(faceFrame(), faceFrame(shift = 12)))

        val (code, data) = verification.result()
        assertEquals(Activity.RESULT_OK, code)
        assertTrue(data.getStringExtra("data")!!.contains("\"matchLevel\":\"3\""))
        shadowOf(recognition).receiveResult(verifyIntent, code, data)
        shadowOf(session).receiveResult(faceIntent, recognition.result().first, recognition.result().second)
        assertEquals(Activity.RESULT_OK, session.result().first)
        assertEquals(data.getStringExtra("data"), session.result().second.getStringExtra("data"))
    }
}
