/*
 * Robolectric tests of the face capture flows, where FaceSessionActivity or
 * AccountRecoveryActivity starts FacialRecognitionActivity, which in turn starts
 * VerificationActivity. No activity starts the next one itself here: each test builds the next
 * screen from the intent the previous one recorded, and hands results back up with receiveResult.
 * Camera frames are pushed with StandInCamera.deliver, and the main looper is idled in a bounded
 * loop until the UI shows the expected message, dialog or error. Before each test a backend is
 * started for "session-1", the SDK is initialised, the camera is unbound and the camera permission
 * is granted. After each test the backend is stopped.
 */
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
import io.talbevo.sdk.face.tech5.ui.VerificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
        // Unbinding clears camera use left over from an earlier test, so frames delivered in this
        // test reach only the screens it opens.
        StandInCamera.unbindAll()
        // Granted up front so VerificationActivity can open the camera without a permission
        // prompt; deniedCameraPermissionCancels sends the denial by hand instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs every task queued on the main looper, so UI updates posted while a frame was handled
     * become visible to the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pairs the result code with the result intent as the activity set them.
     */
    private fun Activity.result() = shadowOf(this).resultCode to shadowOf(this).resultIntent

    /**
     * Starts [outer] with the builder's intent, then the face screen it asks for, then the
     * verification screen; hands each result back up once [run] has finished the verification.
     */
    private fun <A : Activity> flow(outer: Class<A>, intent: Intent, run: (VerificationActivity) -> Unit): A {
        val first = Robolectric.buildActivity(outer, intent).setup().get()
        // Reading nextStartedActivityForResult takes the recorded start off the shadow's queue, so
        // each screen's outgoing intent is read exactly once.
        val faceIntent = shadowOf(first).nextStartedActivityForResult.intent
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, Intent(faceIntent)).setup().get()
        val verifyIntent = shadowOf(recognition).nextStartedActivityForResult.intent
        val verification = openVerification(Intent(verifyIntent))
        run(verification)
        // Delivered before the next line reads the recognition screen's result, which is what it
        // passes up to the outer screen.
        shadowOf(recognition).receiveResult(verifyIntent, verification.result().first, verification.result().second)
        shadowOf(first).receiveResult(faceIntent, recognition.result().first, recognition.result().second)
        return first
    }

    /**
     * Defaults to three attempts; only tests that need a different limit pass one.
     */
    private fun session(maxAttempts: Int = 3) = TalbevoBuilder.FaceSession().setToken("test-token").setSessionId("session-1")
        .setMinimumMatchLevel(3).setMaxAttempts(maxAttempts).enableRootedDeviceUsage().build(context)

    /**
     * Recovery allows two attempts. After the first capture, a screen that is still open shows a
     * dialog; the test presses Try again and captures once more, which uses up the second attempt.
     */
    private fun recovery(face: String) = flow(
        io.talbevo.sdk.core.AccountRecoveryActivity::class.java,
        TalbevoBuilder.AccountRecovery().setToken("test-token").setEnrollmentIdentifier("enrolled-1").setMaxAttempts(2)
            .enableRootedDeviceUsage().build(context)
    ) { verification ->
        captureFace(verification, listOf(faceFrame(face), faceFrame(face, shift = 12)))
        if (!verification.isFinishing) {
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(R.id.btnTryAgain).performClick()
            captureFace(verification, listOf(faceFrame(face), faceFrame(face, shift = 12)))
        }
    }

    private fun sessionStatus(activity: Activity) =
        activity.result().second.getParcelableExtra<io.talbevo.sdk.core.SessionStatus>("key_session_status")!!

    @Test
    fun aFaceSessionReturnsTheBackendsValidation() {
        // Kept from inside the callback so the verification screen's own result can be compared
        // with what the session screen hands on.
        var data: Intent? = null
        val session = flow(FaceSessionActivity::class.java, session()) { verification ->
            captureFace(verification, listOf(faceFrame(), faceFrame(shift = 12)))
            data = verification.result().second
        }

        assertTrue(data!!.getStringExtra("data")!!.contains("\"matchLevel\":\"3\""))
        // The session screen must return RESULT_OK with the same "data" string that verification
        // produced, so nothing in the data changes on the way up.
        assertEquals(Activity.RESULT_OK to data!!.getStringExtra("data"), session.result().first to session.result().second.getStringExtra("data"))
    }

    @Test
    fun anAccountRecoveryVerifiesTheEnrolledFace() {
        val activity = recovery("enrolled-1")

        assertEquals(Activity.RESULT_OK, activity.result().first)
        assertTrue(activity.result().second.getStringExtra("data")!!.contains("\"face\":\"enrolled-1\""))
    }

    @Test
    fun anotherFaceUsesUpTheAttemptsAndEndsTheSession() {
        // A face other than "enrolled-1" fails both allowed attempts, so the retry branch in
        // recovery runs and the session ends.
        val activity = recovery("someone-else")

        assertEquals(Activity.RESULT_CANCELED, activity.result().first)
        assertEquals(
            io.talbevo.sdk.core.SessionStatusCode.SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS,
            sessionStatus(activity).sessionStatusCode
        )
    }

    @Test
    fun theEnrollmentFaceStepValidatesWithTheMatchLevelQuery() {
        // The configuration is built by hand, with faceEnrollment and a match level query, so this
        // test skips the outer screens.
        val configuration = FacialRecognitionConfiguration(faceEnrollment = true).apply { minimumMatchLevelQuery = "scanDefaultMinimumMatchLevel=4" }
        val recognition = Robolectric.buildActivity(
            FacialRecognitionActivity::class.java,
            Intent(context, FacialRecognitionActivity::class.java).putExtra("key_facial_recognition", configuration as android.os.Parcelable)
                .putExtra("key_token", "Bearer test-token")
        ).setup().get()
        // Stored after the recognition screen is set up but before verification opens, so
        // verification finds "session-1".
        PreferenceStore(context).putString("key_session_id", "session-1")
        val verification = openVerification(Intent(shadowOf(recognition).nextStartedActivityForResult.intent))

        captureFace(verification, listOf(faceFrame(), faceFrame(shift = 12)))

        assertEquals(Activity.RESULT_OK, verification.result().first)
        assertTrue(verification.result().second.getStringExtra("data")!!.contains("\"fullValidation\":\"true\""))
    }

    @Test
    fun aFlatFaceFailsTheLivenessCheckAndCanBeRetried() {
        // The chain is built one screen at a time without flow, because this test must see the
        // liveness dialog while verification is still open.
        val intent = shadowOf(Robolectric.buildActivity(FaceSessionActivity::class.java, session()).setup().get()).nextStartedActivityForResult.intent
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, Intent(intent)).setup().get()
        val verification = openVerification(Intent(shadowOf(recognition).nextStartedActivityForResult.intent))
        // Counts a dialog only while it is showing, so one that has been dismissed reads as no
        // dialog.
        val dialog = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

        faceFragment(verification)!!.requireView().findViewById<View>(R.id.btnStart).performClick()
        // Up to 300 flat frames, alternating shift 0 and 12, each followed by a 20 ms pause and an
        // idle so that frame work can post its result to the UI.
        repeat(300) {
            // return@repeat ends only the current pass, so once the dialog appears the remaining
            // passes deliver nothing.
            if (dialog() != null) return@repeat
            StandInCamera.deliver(faceFrame(shift = 12 * (it % 2), flat = true))
            Thread.sleep(20)
            idle()
        }
        // Every TextView under the dialog's decor view is collected, so the title is found
        // wherever the dialog layout puts it.
        val texts = mutableListOf<String>()
        (dialog()!!.window!!.decorView as android.view.ViewGroup).let { root ->
            fun collect(view: View) {
                if (view is android.widget.TextView) texts.add(view.text.toString())
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
            }
            collect(root)
        }
        assertTrue(context.getString(R.string.uq_face_liveness_failed_title) in texts)
        dialog()!!.findViewById<View>(R.id.btnTryAgain).performClick()
        // After Try again, the start button must be visible again, which shows that the capture
        // can be restarted.
        assertEquals(View.VISIBLE, faceFragment(verification)!!.requireView().findViewById<View>(R.id.btnStart).visibility)
    }

    @Test
    fun quittingEndsTheSessionAsCancelledByTheUser() {
        // Back opens a confirmation dialog; its positive button confirms quitting, and the idle
        // lets the result be set before flow passes it up.
        val session = flow(FaceSessionActivity::class.java, session()) { verification ->
            verification.onBackPressedDispatcher.onBackPressed()
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog)
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }

        assertEquals(io.talbevo.sdk.core.SessionStatusCode.USER_CANCEL, sessionStatus(session).sessionStatusCode)
    }

    @Test
    fun closedEyesAskToLookStraight() {
        val intent = shadowOf(Robolectric.buildActivity(FaceSessionActivity::class.java, session()).setup().get()).nextStartedActivityForResult.intent
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, Intent(intent)).setup().get()
        val verification = openVerification(Intent(shadowOf(recognition).nextStartedActivityForResult.intent))
        // Reads the message text fresh on each call, because the fragment updates it as frames
        // arrive.
        val message = { faceFragment(verification)!!.requireView().findViewById<android.widget.TextView>(R.id.unobtrusive_message).text.toString() }

        faceFragment(verification)!!.requireView().findViewById<View>(R.id.btnStart).performClick()
        repeat(200) {
            // This return leaves the whole test function, because repeat is inline, so seeing the
            // look-straight message ends the test as a pass.
            if (message() == context.getString(R.string.uq_face_facial_recognition_look_straight)) return
            StandInCamera.deliver(faceFrame(eyesClosed = true))
            Thread.sleep(20)
            idle()
        }
        // Reached only when 200 frames with closed eyes never produced the look-straight message.
        throw AssertionError("closed eyes were not reported: ${message()}")
    }

    @Test
    fun aDeviceThatMovesDuringTheMotionCheckShowsTheError() {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager
        // A linear acceleration sensor is registered first, so the motion check has a sensor to
        // listen to.
        val accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_LINEAR_ACCELERATION)
        shadowOf(sensors).addSensor(accelerometer)
        val intent = shadowOf(Robolectric.buildActivity(FaceSessionActivity::class.java, session()).setup().get()).nextStartedActivityForResult.intent
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, Intent(intent)).setup().get()
        val verification = openVerification(Intent(shadowOf(recognition).nextStartedActivityForResult.intent))
        val error = faceFragment(verification)!!.requireView().findViewById<View>(R.id.error_message)

        faceFragment(verification)!!.requireView().findViewById<View>(R.id.btnStart).performClick()
        repeat(300) { step ->
            if (error.visibility == View.VISIBLE) return
            StandInCamera.deliver(faceFrame(shift = 12 * (step % 2)))
            // The x reading grows by 100 each step (step 3 sends 300), so the motion only gets
            // larger while frames keep coming.
            shadowOf(sensors).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(100f * step, 0f, 0f)).build()
            )
            Thread.sleep(20)
            idle()
        }
        throw AssertionError("the movement was not reported")
    }

    @Test
    fun recreatedFaceScreensKeepTheStepAlreadyOpen() {
        // After recreation, no new start may be recorded, so the face step already open is not
        // launched twice. A result delivered to the recreated instance must still come back out as
        // RESULT_OK with "validated".
        fun <A : Activity> recreate(outer: Class<A>, intent: Intent) {
            val controller = Robolectric.buildActivity(outer, intent).setup()
            val faceIntent = shadowOf(controller.get()).nextStartedActivityForResult.intent
            controller.recreate()
            assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
            shadowOf(controller.get()).receiveResult(faceIntent, Activity.RESULT_OK, Intent().putExtra("data", "validated"))
            assertEquals(Activity.RESULT_OK to "validated", controller.get().result().let { it.first to it.second.getStringExtra("data") })
        }
        recreate(FaceSessionActivity::class.java, session())
        recreate(
            io.talbevo.sdk.core.AccountRecoveryActivity::class.java,
            TalbevoBuilder.AccountRecovery().setToken("test-token").setEnrollmentIdentifier("enrolled-1").enableRootedDeviceUsage().build(context)
        )

        val verification = Robolectric.buildActivity(VerificationActivity::class.java, session()).setup()
        // Request code 10 with a granted camera permission makes the screen go on and show its
        // face fragment before it is recreated.
        verification.get().onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        verification.recreate()
        idle()
        // After recreation the fragment's view must still be attached to a parent, so the step on
        // screen is kept.
        assertNotNull(faceFragment(verification.get())!!.view!!.parent)
    }

    @Test
    fun deniedCameraPermissionCancels() {
        val activity = Robolectric.buildActivity(VerificationActivity::class.java, session()).setup().get()
        // A denied camera permission on request code 10 must finish the screen as cancelled and
        // show the permission-denied toast.
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(Activity.RESULT_CANCELED, activity.result().first)
        assertEquals(context.getString(R.string.uq_error_permission_denied), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
