/*
 * Drives the upload path of ScannerActivity with a UAE ID document that allows upload and requires
 * a minimum age of 18. A PDF is picked by answering the ACTION_OPEN_DOCUMENT request with a file
 * Uri, and pressing continue sends it for validation. The activity then either finishes with the
 * returned claims or shows an alert and stays open. continueAndWait polls the main looper with
 * short sleeps until one of those happens. Other tests cover a missing file, a file over the size
 * limit, an age failure, and a validation restarted while a request is still pending.
 */
package io.talbevo.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.talbevo.backend.StandInBackend
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.view.custom.CustomProgressDialog
import io.talbevo.sdk.scanner.view.OutputFragment
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentUploadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        TalbevoSDK.init(context)
        // The stored key_session_id matches the session id the backend was started with.
        PreferenceStore(context).putString("key_session_id", "session-1")
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs every task queued on the main looper, so clicks and results are processed before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scanner(): ScannerActivity {
        val document = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).enableUpload().enableAgeVerification(18).build()
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
            .putExtra("key_token", "Bearer test-token")
        // setup takes the activity to resumed; idling afterwards lets the work it posted run.
        return Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Writes a minimal PDF whose only text is the given claims string. Each call overwrites the
     * same cache file.
     */
    private fun pdf(text: String) = File(context.cacheDir, "picked.pdf").apply {
        writeText("%PDF-1.4\n1 0 obj << /Length 60 >> stream\nBT ($text) Tj ET\nendstream endobj\n%%EOF\n")
    }

    private fun ScannerActivity.pick(file: File) {
        findViewById<View>(R.id.selectFile).performClick()
        // The picker launch is taken from the activity's started-for-result queue and checked to
        // be an open-document request before its result is answered.
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * Polls up to 300 times, 20 ms apart, until the activity finishes or an alert with a continue
     * button appears. On timeout it returns quietly, and the assertions that follow fail instead.
     */
    private fun ScannerActivity.continueAndWait() {
        findViewById<View>(R.id.btnScan).performClick()
        repeat(300) {
            idle()
            if (isFinishing || ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnContinue) != null) return
            Thread.sleep(20)
        }
    }

    @Test
    fun anUploadedPdfReturnsTheBackendsClaims() {
        val activity = scanner()
        activity.pick(pdf("documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01;name=Ada"))
        // The selected-file label shows File.pdf, not the picked file's own name.
        assertEquals("File.pdf", activity.findViewById<TextView>(R.id.selectedFileText).text.toString())

        activity.continueAndWait()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val claims = shadowOf(activity).resultIntent.getSerializableExtra("data") as Map<String, Any?>
        assertEquals("Ada", claims["name"])
        // Claims from an upload come back without a faceImage entry.
        assertFalse("faceImage" in claims)
    }

    /**
     * A document provider whose one file is larger than the upload allows.
     */
    class LargeFileProvider : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row whose size is 5 * 1024 * 1024 + 1 = 5,242,881 bytes,
         * one byte over five megabytes.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            android.database.MatrixCursor(arrayOf(android.provider.OpenableColumns.SIZE, android.provider.OpenableColumns.DISPLAY_NAME))
                .apply { addRow(arrayOf<Any>(5 * 1024 * 1024 + 1, "large.pdf")) }
        override fun getType(uri: Uri) = "application/pdf"
        override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun aFileOverFiveMegabytesIsRefused() {
        // Registers the provider under the test.documents authority, so the content Uri below
        // resolves to it.
        Robolectric.setupContentProvider(LargeFileProvider::class.java, "test.documents")
        val activity = scanner()
        activity.findViewById<View>(R.id.selectFile).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.documents/large.pdf")))
        idle()

        // The oversized file is refused with a toast, and the file picker stays visible.
        assertEquals(context.getString(R.string.uq_scan_upload_max_file_size), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectFile).visibility)
    }

    @Test
    fun aValidationStartedAgainKeepsOneProgressDialog() {
        // Nothing ever accepts from this loopback socket on an ephemeral port, so a request sent
        // to it gets no answer and the progress dialog stays up. The SDK is initialised again
        // after the base url is pointed at it.
        val silent = java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))
        setApiBaseUrl(context, "http://127.0.0.1:${silent.localPort}/")
        TalbevoSDK.init(context)
        val activity = scanner()
        activity.pick(pdf("documentNumber=784-1"))
        activity.findViewById<View>(R.id.btnScan).performClick()
        idle()
        // OutputFragment sits one level down, in the child fragment manager of one of the
        // activity's fragments; single fails unless exactly one is found.
        val output = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single { it is OutputFragment }

        // Detaching and then attaching rebuilds the fragment's view, which starts validation a
        // second time while the first request is still waiting.
        output.parentFragmentManager.beginTransaction().detach(output).commitNow()
        output.parentFragmentManager.beginTransaction().attach(output).commitNow()
        idle()

        // After the restart, only one progress dialog may be among the fragment's children.
        assertEquals(1, output.childFragmentManager.fragments.count { it is CustomProgressDialog })
        // Closing the socket ends the pending request; the test then waits until the output
        // fragment is no longer added.
        silent.close()
        waitFor { !output.isAdded }
    }

    @Test
    fun uploadErrorsKeepTheUserOnTheUploadScreen() {
        val activity = scanner()
        // Continue with no file picked only shows a toast.
        activity.findViewById<View>(R.id.btnScan).performClick()
        idle()
        assertEquals(context.getString(R.string.uq_scan_upload_no_file_selected), ShadowToast.getTextOfLatestToast())

        // The birth date is too recent for the 18-year minimum, so age verification fails.
        activity.pick(pdf("documentNumber=784-1;dateOfBirth=2015-04-02;dateOfExpiry=2031-05-01"))
        activity.continueAndWait()

        // The activity stays open, the alert names the minimum age, and the upload screen's picker
        // is still visible.
        assertFalse(activity.isFinishing)
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(
            context.getString(R.string.uq_scan_error_age_verification, 18),
            alert.findViewById<TextView>(R.id.description).text.toString()
        )
        assertTrue(activity.findViewById<View>(R.id.selectFile).visibility == View.VISIBLE)
    }
}
