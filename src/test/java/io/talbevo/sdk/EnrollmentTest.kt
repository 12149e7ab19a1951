/*
 * Runs whole enrollments. The test builds the enrollment Intent, then acts as each step that
 * EnrollmentActivity starts for result. It either runs the real screen against the backend, the
 * camera frames and a passport chip built by the test, or hands back a made-up result. Steps must
 * be answered in the order the enrollment starts them: document scans in the order the documents
 * were added, a chip read after a passport scan with reading enabled, and the face step last.
 * Setup turns NFC on and passes a RecordingTracer, so tests can also check the traces sent.
 */
package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import io.talbevo.backend.StandInBackend
import io.talbevo.camera.StandInCamera
import io.talbevo.chip.StandInPassportChip
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.EnrollmentActivity
import io.talbevo.sdk.core.SessionStatus
import io.talbevo.sdk.core.SessionStatusCode
import io.talbevo.sdk.core.SessionTask
import io.talbevo.sdk.core.TalbevoBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.face.tech5.FacialRecognitionActivity
import io.talbevo.sdk.reader.passport.view.NFCActivity
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class EnrollmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend
    /**
     * Collects every trace sent, for the trace assertions at the end of the tests.
     */
    private val tracer = RecordingTracer()
    private val passport = TestPassport()

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        resetSdk()
        TalbevoSDK.init(context, tracer)
        awaitModels()
        StandInCamera.unbindAll()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // NFC is reported present in three places (the system feature, the hardware and an enabled
        // adapter) so the reading step can start.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup runs the activity to resumed, by which point it has started its first step. Documents
     * are added in the given order, which sets the order of the scans.
     */
    private fun enrollment(vararg documents: io.talbevo.sdk.core.domain.model.Document, face: Boolean = true): ActivityController<EnrollmentActivity> {
        val builder = TalbevoBuilder.Enrollment().setToken("test-token").setSessionId("session-1").enableRootedDeviceUsage()
        documents.forEach { builder.add(it) }
        if (face) builder.enableFacialRecognition()
        return Robolectric.buildActivity(EnrollmentActivity::class.java, builder.build(context)).setup()
    }

    /**
     * The step the enrollment started, run by [run] and its result handed back.
     */
    private fun EnrollmentActivity.step(expected: Class<out Activity>, run: (Intent) -> Pair<Int, Intent?>) {
        val started = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(expected.name, started.component!!.className)
        val (code, data) = run(Intent(started))
        shadowOf(this).receiveResult(started, code, data)
        idle()
    }

    /**
     * Runs the real scanner in upload mode: it picks a PDF holding a number and dates, presses
     * continue, and polls up to 300 times, 20 ms apart, until the scanner finishes. The scanner's
     * result code and data become the step's result.
     */
    private fun uploadScan(intent: Intent): Pair<Int, Intent?> {
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()
        idle()
        scanner.findViewById<View>(R.id.selectFile).performClick()
        val picker = shadowOf(scanner).nextStartedActivityForResult.intent
        val pdf = File(context.cacheDir, "id.pdf").apply { writeText("%PDF-1.4 (documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01)") }
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        idle()
        scanner.findViewById<View>(R.id.btnScan).performClick()
        repeat(300) {
            idle()
            if (scanner.isFinishing) return shadowOf(scanner).resultCode to shadowOf(scanner).resultIntent
            Thread.sleep(20)
        }
        throw AssertionError("the upload did not finish")
    }

    private fun chipRead(intent: Intent): Pair<Int, Intent?> {
        // The NFC step must receive the number and dates of passport as its data map; a chip built
        // from the same values is then tapped on the activity.
        assertEquals(
            hashMapOf("documentNumber" to passport.number, "dateOfBirth" to passport.birth, "dateOfExpiry" to passport.expiry),
            intent.getSerializableExtra("data")
        )
        val controller = Robolectric.buildActivity(NFCActivity::class.java, intent).setup()
        controller.tap(StandInPassportChip(passport.number, passport.birth, passport.expiry,
            mapOf(0x0101 to passport.dg1, 0x0102 to passport.dg2, 0x011D to passport.sod())))
        // Polls up to 500 times, each round advancing the main looper's clock by 20 ms and then
        // sleeping. The step's result carries no data.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (controller.get().isFinishing) return shadowOf(controller.get()).resultCode to null
            Thread.sleep(20)
        }
        throw AssertionError("the chip was not read")
    }

    /**
     * The recognition screen opens a verification screen of its own. The test runs it with two
     * face frames, the second shifted by 12, then passes its result back so the recognition
     * activity can finish.
     */
    private fun faceStep(intent: Intent): Pair<Int, Intent?> {
        val recognition = Robolectric.buildActivity(FacialRecognitionActivity::class.java, intent).setup().get()
        val verifyIntent = shadowOf(recognition).nextStartedActivityForResult.intent
        val verification = openVerification(Intent(verifyIntent))
        captureFace(verification, listOf(faceFrame(), faceFrame(shift = 12)))
        shadowOf(recognition).receiveResult(verifyIntent, shadowOf(verification).resultCode, shadowOf(verification).resultIntent)
        return shadowOf(recognition).resultCode to shadowOf(recognition).resultIntent
    }

    @Test
    fun anEnrollmentRunsEveryStepAndReturnsTheirResults() {
        val id = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).enableUpload().build()
        val passportDocument = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading().build()
        val enrollment = enrollment(id, passportDocument).get()

        enrollment.step(ScannerActivity::class.java, ::uploadScan)
        // The page's number must be passport's, because chipRead checks the data handed to the NFC
        // step that follows this scan.
        enrollment.step(ScannerActivity::class.java) { intent ->
            val page = cardFrame(IdDocumentType.PASSPORT_FRONT.modelIndex, "documentNumber=${passport.number};dateOfBirth=1974-08-12;dateOfExpiry=2032-04-15", true)
            val scanner = scanWithCamera(intent, listOf(page))
            shadowOf(scanner).resultCode to shadowOf(scanner).resultIntent
        }
        enrollment.step(NFCActivity::class.java, ::chipRead)
        enrollment.step(FacialRecognitionActivity::class.java, ::faceStep)

        assertEquals(Activity.RESULT_OK, shadowOf(enrollment).resultCode)
        @Suppress("UNCHECKED_CAST")
        val results = shadowOf(enrollment).resultIntent.getSerializableExtra("data") as Map<String, Any?>
        // The first document result is the uploaded ID.
        assertEquals("784-1", (results["documents"] as List<Map<String, Any?>>)[0]["documentNumber"])
        // The face result is a JSON string that carries the enrollment's session id.
        assertTrue((results["face"] as String).contains("\"sessionId\":\"session-1\""))
        // Traces without a page belong to the enrollment as a whole: exactly a successful START
        // followed by a successful FINISH.
        val enrollmentTraces = tracer.traces.filter { it.category == TraceCategory.ENROLLMENT && it.page == null }
        assertEquals(listOf(TraceEvent.START to TraceStatus.SUCCESS, TraceEvent.FINISH to TraceStatus.SUCCESS), enrollmentTraces.map { it.event to it.status })
        // The chip read sent a START trace for the READ page.
        assertTrue(tracer.traces.any { it.event == TraceEvent.START && it.page == io.talbevo.sdk.core.analytics.TracePage.READ })
    }

    @Test
    fun aSkippedReadingGoesOnAndACancelledScanEndsTheEnrollment() {
        val passportDocument = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading().build()
        // Adding the same passport document twice gives two scans, with a reading step after the
        // first.
        val enrollment = enrollment(passportDocument, passportDocument, face = false).get()

        enrollment.step(ScannerActivity::class.java) { Activity.RESULT_OK to Intent().putExtra("data", hashMapOf("documentNumber" to "X")) }
        // Result code 1, Activity.RESULT_FIRST_USER, acts as a skipped reading: the enrollment
        // goes on to the second scan.
        enrollment.step(NFCActivity::class.java) { 1 to null }
        enrollment.step(ScannerActivity::class.java) { Activity.RESULT_CANCELED to null }

        // Cancelling a scan ends the enrollment with RESULT_CANCELED and a USER_CANCEL status for
        // the SCAN task.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(enrollment).resultCode)
        val status = shadowOf(enrollment).resultIntent.getParcelableExtra<SessionStatus>("key_session_status")!!
        assertEquals(SessionStatusCode.USER_CANCEL to SessionTask.SCAN, status.sessionStatusCode to status.sessionTask)
    }

    @Test
    fun aRecreatedEnrollmentGoesOnFromTheStepAlreadyOpen() {
        val id = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).build()
        val controller = enrollment(id, id, face = false)
        controller.get().step(ScannerActivity::class.java) { Activity.RESULT_OK to Intent().putExtra("data", hashMapOf("documentNumber" to "1")) }
        // After the first scan is answered, the enrollment has already started the second one.
        val secondScan = shadowOf(controller.get()).nextStartedActivityForResult.intent

        // After recreation the activity does not start the second scan again. Answering the
        // request made before recreation still completes the enrollment, with both results in
        // order.
        controller.recreate()
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        shadowOf(controller.get()).receiveResult(secondScan, Activity.RESULT_OK, Intent().putExtra("data", hashMapOf("documentNumber" to "2")))

        @Suppress("UNCHECKED_CAST")
        val documents = (shadowOf(controller.get()).resultIntent.getSerializableExtra("data") as Map<String, Any?>)["documents"] as List<Map<String, Any?>>
        assertEquals(listOf("1", "2"), documents.map { it["documentNumber"] })
    }

    @Test
    fun aFailedFaceStepEndsWithItsSessionStatus() {
        // One UAE ID document, with face recognition on by default.
        val enrollment = enrollment(DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).build()).get()
        enrollment.step(ScannerActivity::class.java) { Activity.RESULT_OK to Intent().putExtra("data", hashMapOf("documentNumber" to "784-1")) }
        enrollment.step(FacialRecognitionActivity::class.java) {
            // The face step cancels with the too-many-attempts error code.
            Activity.RESULT_CANCELED to Intent().putExtra("key_error", ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS)
        }

        val status = shadowOf(enrollment).resultIntent.getParcelableExtra<SessionStatus>("key_session_status")!!
        // The error code becomes a session-invalidated status for the FACE task, and the last
        // enrollment trace is a failure.
        assertEquals(SessionStatusCode.SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS to SessionTask.FACE, status.sessionStatusCode to status.sessionTask)
        assertEquals(TraceStatus.FAILURE, tracer.traces.last { it.category == TraceCategory.ENROLLMENT }.status)
    }
}
