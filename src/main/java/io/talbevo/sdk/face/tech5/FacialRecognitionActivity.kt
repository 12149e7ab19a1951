/*
 * Runs a face verification by launching VerificationActivity for a result and passing that result
 * back to its own caller. onCreate chooses the configuration and the trace category from the type
 * of the "data" extra. It then starts verification only on a first creation. onVerificationResult
 * finishes with the result or, on RESULT_FIRST_USER, shows a retry dialog whose positive button
 * launches verification again. One dialog field tracks whichever quit or retry dialog is open, and
 * every button handler clears it. onResume sends a VIEW trace each time the activity returns to
 * the foreground.
 */
package io.talbevo.sdk.face.tech5

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import io.talbevo.sdk.AccountRecoveryData
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.FaceInputData
import io.talbevo.sdk.FacialRecognitionConfiguration
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.face.tech5.ui.VerificationActivity

class FacialRecognitionActivity : BaseActivity() {

    private lateinit var facialRecognitionSpecification: FacialRecognitionConfiguration
    private lateinit var verifyLauncher: ActivityResultLauncher<Intent>
    /**
     * At most one dialog is kept here. Opening a quit or retry dialog dismisses the one already
     * showing.
     */
    private var dialog: AlertDialog? = null
    lateinit var sharedPreferences: PreferenceStore
    private lateinit var traceCategory: TraceCategory

    /**
     * Confirming the quit ends the flow as CANCELED with no result data.
     */
    private val onQuitConfirmed = { dialog: DialogInterface, _: Int ->
        this.dialog = null
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
    private val onQuitCancelled = { dialog: DialogInterface, _: Int ->
        this.dialog = null
        dialog.dismiss()
    }
    private val onRetryConfirmed = { dialog: DialogInterface, _: Int ->
        this.dialog = null
        launchVerification()
    }
    private val onRetryCancelled = { dialog: DialogInterface, _: Int ->
        this.dialog = null
        dialog.dismiss()
    }
    /**
     * RESULT_OK and any unrecognised code finish with OK and forward the data. RESULT_CANCELED
     * finishes with CANCELED. RESULT_FIRST_USER keeps this activity open and offers a retry
     * instead.
     */
    private val onVerificationResult = { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data

        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            Activity.RESULT_CANCELED -> {
                // When the canceled result carries data, it is forwarded so the caller can read
                // it. Otherwise the activity cancels with no intent.
                if (data != null) {
                    setResult(Activity.RESULT_CANCELED, data)
                    finish()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            Activity.RESULT_FIRST_USER -> {
                // The "data" int extra names the message resource. If the intent or the extra is
                // missing, uq_error_something_wrong is used.
                showErrorDialog(data?.getIntExtra("data", R.string.uq_error_something_wrong) ?: R.string.uq_error_something_wrong)
            }
            else -> {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back asks for confirmation instead of finishing. Since the dialog is not cancelable,
        // only its buttons close it; one already open is dismissed first.
        dialog?.dismiss()
        dialog = AlertDialog.Builder(this)
                .setMessage(R.string.uq_error_quit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.uq_yes, onQuitConfirmed)
                .setNegativeButton(R.string.uq_no, onQuitCancelled)
                .create()
        // The dialog window is flagged not focusable, so it does not take key input focus.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog?.show()
    }

    private fun showErrorDialog(message: Int) {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
        dialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.uq_retry, onRetryConfirmed)
                .setNegativeButton(R.string.uq_cancel, onRetryCancelled)
                .create()
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered on every onCreate, before the activity starts. This lets a
        // result that arrives after recreation still reach onVerificationResult.
        verifyLauncher = registerForActivityResult(StartActivityForResult(), onVerificationResult)
        sharedPreferences = TalbevoSDK.appContainer.preferenceStore
        (intent?.extras?.getParcelable<Parcelable?>("data")).let {
            when (it) {
                is AccountRecoveryData -> {
                    facialRecognitionSpecification = it.specification
                    traceCategory = TraceCategory.ACCOUNT_RECOVERY
                }
                is FaceInputData -> {
                    facialRecognitionSpecification = it.specification
                    traceCategory = TraceCategory.FACE_SESSION
                }
                else -> {
                    facialRecognitionSpecification =
                        intent?.extras?.getParcelable<FacialRecognitionConfiguration>("key_facial_recognition") as FacialRecognitionConfiguration
                    traceCategory = TraceCategory.ENROLLMENT
                }
            }
        }

        // After recreation, verification is not launched a second time. The earlier run's result
        // still comes back through the launcher.
        if (savedInstanceState == null) {
            launchVerification()
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing session id is traced as an empty string.
        TracingExecutor.instance.trace(
            Trace(
                sharedPreferences.getString("key_session_id") ?: "",
                traceCategory,
                TraceEvent.VIEW,
                TraceStatus.SUCCESS,
                TracePage.FACE
            )
        )
    }

    private fun launchVerification() {
        val verifyIntent = Intent(applicationContext, VerificationActivity::class.java).apply {
            putExtra("key_token", token)
            // A "data" parcel is forwarded unchanged, so VerificationActivity sees the same type
            // that chose the trace category here. Without it, only the extracted configuration is
            // sent.
            if (intent?.extras?.containsKey("data") == true) {
                putExtra("data", intent?.extras?.get("data") as Parcelable)
            } else {
                putExtra("key_facial_recognition", facialRecognitionSpecification)
            }

            // The secure-window flag defaults to true unless the caller passed false.
            putExtra("key_secure_window_enabled", intent?.getBooleanExtra("key_secure_window_enabled", true))
        }
        verifyLauncher.launch(verifyIntent)
    }

}
