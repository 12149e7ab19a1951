/*
 * Drives an enrollment as a chain of step activities, launched one at a time through a single
 * result launcher. The task field records which step is open, and onStepResult uses it with the
 * result code to choose what comes next. Scan claims build up in documents in document order.
 * finishEnrollment returns them with the face result, or on failure they go inside a
 * SessionStatus. documentIndex, task and documents survive recreation through the saved state, and
 * the session values written to the preference store at creation are cleared in onDestroy.
 */
package io.talbevo.sdk.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.EnrollmentData
import io.talbevo.sdk.ErrorResponseCode
import io.talbevo.sdk.JsonMapperProvider
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.face.tech5.FacialRecognitionActivity
import io.talbevo.sdk.reader.passport.view.NFCActivity
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.io.Serializable

/**
 * Runs an enrollment's steps: for each document in order its scan, then its chip reading when the
 * document asks for reading and its type supports it; then the face step when face recognition
 * is on. The host gets RESULT_OK with the steps' results under "data", or RESULT_CANCELED with a
 * SessionStatus when a step is cancelled or fails.
 */
class EnrollmentActivity : BaseActivity() {

    /**
     * Read from the "data" extra on every creation, recreation included, so it is never put in the
     * saved state. An absent extra makes the cast throw.
     */
    private lateinit var enrollmentData: EnrollmentData
    private lateinit var sharedPreference: PreferenceStore
    private lateinit var stepLauncher: ActivityResultLauncher<Intent>
    private var dialog: Dialog? = null

    /**
     * Index into enrollmentData.documents of the document being handled. It reaches the list's
     * size only when every document is done.
     */
    private var documentIndex = 0
    /**
     * The step the launcher has open, set before each launch, so onStepResult knows which step a
     * result belongs to.
     */
    private var task = SessionTask.SCAN
    /**
     * One claims map per scanned document, in the order of enrollmentData.documents, even when a
     * scan returned no data.
     */
    private val documents = ArrayList<HashMap<String, Any?>>()
    /**
     * The face step's data string. It stays null unless that step succeeds.
     */
    private var face: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uq_core_activity_talbevo)
        sharedPreference = TalbevoSDK.appContainer.preferenceStore
        enrollmentData = intent?.getParcelableExtra<Parcelable>("data") as EnrollmentData

        // The network headers and traces read these for the whole enrollment.
        sharedPreference.putString(KEY_NONCE, enrollmentData.nonce)
        sharedPreference.putString(KEY_SESSION_ID, enrollmentData.sessionId)
        sharedPreference.putString(KEY_USER_IDENTIFIER, enrollmentData.userIdentifier)
        // Stores false on a device with no NFC adapter.
        sharedPreference.putBoolean(KEY_DEVICE_NFC_AVAILABLE, NfcAdapter.getDefaultAdapter(applicationContext) != null)

        // Registered on every creation, before the activity starts, so the result of a step
        // launched before recreation still reaches onStepResult.
        stepLauncher = registerForActivityResult(StartActivityForResult(), ::onStepResult)
        // A recreated activity goes on from where it was and waits for the step already open.
        if (savedInstanceState != null) {
            // After restoring it returns, with no START trace and no new launch, because the open
            // step's result will arrive through the launcher.
            documentIndex = savedInstanceState.getInt("documentIndex")
            task = savedInstanceState.getSerializable("task") as SessionTask
            @Suppress("UNCHECKED_CAST")
            documents.addAll(savedInstanceState.getSerializable("documents") as ArrayList<HashMap<String, Any?>>)
            return
        }
        trace(TraceEvent.START, TraceStatus.SUCCESS)
        scan()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("documentIndex", documentIndex)
        // documents is written as one Serializable, so every claim value must be Serializable; the
        // claims arrived as a serializable extra.
        outState.putSerializable("task", task)
        outState.putSerializable("documents", documents)
    }

    private fun trace(event: TraceEvent, status: TraceStatus, statusCode: TraceStatusCode? = null, message: String? = null) {
        TracingExecutor.instance.trace(
            Trace(enrollmentData.sessionId, TraceCategory.ENROLLMENT, event, status, statusCode = statusCode, statusMessage = message)
        )
    }

    /**
     * Every step gets the token and the secure-window flag, which is the inverse of
     * secureWindowDisabled.
     */
    private fun stepIntent(step: Class<out Activity>) = Intent(this, step).apply {
        putExtra(KEY_TOKEN, enrollmentData.token)
        putExtra(KEY_SECURE_WINDOW_ENABLED, !enrollmentData.secureWindowDisabled)
    }

    private fun scan() {
        task = SessionTask.SCAN
        // documentIndex must be within enrollmentData.documents; nextDocumentOrFace checks this
        // before it calls scan.
        stepLauncher.launch(stepIntent(ScannerActivity::class.java).putExtra(KEY_DOCUMENT, enrollmentData.documents[documentIndex] as Parcelable))
    }

    /**
     * The chip reader takes the document number and the dates, as yyMMdd, from the scan's claims.
     */
    private fun read(document: Document, claims: Map<String, Any?>) {
        task = SessionTask.READ
        // A missing claim becomes an empty string. mrzDate keeps the last six digits, so
        // "1990-05-17" gives "900517".
        val mrz = hashMapOf(
            "documentNumber" to claims["documentNumber"]?.toString().orEmpty(),
            "dateOfBirth" to mrzDate(claims["dateOfBirth"]),
            "dateOfExpiry" to mrzDate(claims["dateOfExpiry"])
        )
        stepLauncher.launch(stepIntent(NFCActivity::class.java).putExtra(KEY_DOCUMENT, document as Parcelable).putExtra("data", mrz))
    }

    private fun mrzDate(value: Any?) = value?.toString().orEmpty().filter(Char::isDigit).takeLast(6)

    private fun nextDocumentOrFace() {
        // The index is incremented first. With two documents, finishing the first gives 1 and
        // scans the second. Finishing the second gives 2 and moves to the face step if one is
        // configured, or else finishes.
        documentIndex++
        when {
            documentIndex < enrollmentData.documents.size -> scan()
            enrollmentData.facialRecognitionConfig != null -> {
                task = SessionTask.FACE
                stepLauncher.launch(
                    stepIntent(FacialRecognitionActivity::class.java)
                        .putExtra(KEY_FACIAL_RECOGNITION, enrollmentData.facialRecognitionConfig as Parcelable)
                )
            }
            else -> finishEnrollment()
        }
    }

    private fun onStepResult(result: ActivityResult) {
        val resultData = result.data
        when {
            result.resultCode == Activity.RESULT_OK && task == SessionTask.SCAN -> {
                @Suppress("UNCHECKED_CAST")
                val claims = HashMap(resultData?.getSerializableExtra("data") as Map<String, Any?>? ?: emptyMap())
                documents.add(claims)
                val document = enrollmentData.documents[documentIndex]
                // A document without a type cannot be read, so its reading is skipped.
                if (document.readingConfiguration != null && document.documentType?.readingSupported == true) {
                    read(document, claims)
                } else {
                    nextDocumentOrFace()
                }
            }
            // A skipped reading (result 1) goes on like a successful one.
            result.resultCode == Activity.RESULT_OK && task == SessionTask.READ || result.resultCode == 1 && task == SessionTask.READ ->
                nextDocumentOrFace()
            // An OK result here can only come from the face step, since OK for scan and read is
            // handled above. Any other result code ends through finishWithStatus, including result
            // 1 from a scan or face step.
            result.resultCode == Activity.RESULT_OK -> {
                face = resultData?.getStringExtra("data")
                finishEnrollment()
            }
            else -> finishWithStatus(resultData)
        }
    }

    /**
     * documents is passed as the live list, not a copy. face is null unless the face step
     * succeeded.
     */
    private fun results() = hashMapOf<String, Serializable?>("documents" to documents, "face" to face)

    private fun finishEnrollment() {
        trace(TraceEvent.FINISH, TraceStatus.SUCCESS)
        // Every RESULT_OK carries the results map under "data".
        setResult(Activity.RESULT_OK, Intent().putExtra("data", results()))
        finish()
    }

    /**
     * A cancelled or failed step ends the enrollment; with returnIncompleteSession the status
     * carries the results so far.
     */
    private fun finishWithStatus(resultData: Intent?) {
        // A missing intent or missing error extra, as with the quit dialog, counts as a user
        // cancel.
        val errorCode = resultData?.getSerializableExtra(KEY_ERROR) as ErrorResponseCode? ?: ErrorResponseCode.USER_CANCELLED
        // Only three codes have their own statuses. Every other code maps to an unexpected error
        // on both the trace and the session status.
        val (traceStatus, sessionStatusCode) = when (errorCode) {
            ErrorResponseCode.USER_CANCELLED -> TraceStatusCode.USER_CANCEL to SessionStatusCode.USER_CANCEL
            ErrorResponseCode.SESSION_EXPIRED -> TraceStatusCode.SESSION_EXPIRED to SessionStatusCode.SESSION_EXPIRED
            ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS ->
                TraceStatusCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS to SessionStatusCode.SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS
            else -> TraceStatusCode.UNEXPECTED_ERROR to SessionStatusCode.UNEXPECTED_ERROR
        }
        // The step's own message is used if it sent one; otherwise the error code's description
        // resource is used.
        val message = resultData?.getStringExtra("key_error_message") ?: getString(errorCode.description)
        // task names the step that ended the enrollment. With returnIncompleteSession the data is
        // the results so far as JSON; otherwise it is whatever status data the step sent, which
        // may be null.
        val status = SessionStatus(
            sessionStatusCode,
            task,
            if (enrollmentData.returnIncompleteSession) JsonMapperProvider.getMapper().toJson(results()) else resultData?.getStringExtra(KEY_SESSION_STATUS_DATA)
        )
        status.sessionStatusCode.message = message
        trace(TraceEvent.FINISH, TraceStatus.FAILURE, traceStatus, message)
        setResult(Activity.RESULT_CANCELED, Intent().putExtra(KEY_SESSION_STATUS, status))
        finish()
    }

    override fun onBackPressed() {
        // Only one quit dialog shows at a time, and a back press while it shows is ignored. Yes
        // ends the enrollment as a user cancel; No only closes the dialog.
        if (dialog?.isShowing == true) return
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.uq_error_quit_message)
            .setCancelable(false)
            .setPositiveButton(R.string.uq_yes) { _, _ -> finishWithStatus(null) }
            .setNegativeButton(R.string.uq_no) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    /**
     * onDestroy also runs when the activity is recreated; onCreate then writes the nonce and
     * session id again before it checks the saved state. The user identifier and the NFC flag stay
     * in the store.
     */
    override fun onDestroy() {
        super.onDestroy()
        sharedPreference.putString(KEY_NONCE, "")
        sharedPreference.putString(KEY_SESSION_ID, "")
    }
}
