/*
 * Hosts the face step of an account recovery. onCreate reads the recovery data from its intent,
 * stores the nonce, the session id and NFC availability in the preference store, and forwards the
 * data to the face screen through an action built from the package name. handleResult turns the
 * face screen's result into traces and into this activity's own result: the returned data on
 * success, or a SessionStatus extra on cancel. On Android O and later, onCreate registers an NFC
 * reader callback and onDestroy unregisters it; onDestroy also blanks the stored nonce and session
 * id.
 */
package io.talbevo.sdk.core

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.ErrorResponseCode
import io.talbevo.sdk.NfcReaderCallback
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.AccountRecoveryData
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.registerNfcCallback
import io.talbevo.sdk.unregisterNfcCallback

class AccountRecoveryActivity : BaseActivity() {

    /**
     * Set only on API 26 and later; onDestroy unregisters it only when it is non-null.
     */
    var nfcReaderCallback: NfcReaderCallback? = null


    /**
     * Assigned first in onCreate, and handleResult and onDestroy both read it, so they depend on
     * onCreate having run.
     */
    lateinit var sharedPreference: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreference = TalbevoSDK.appContainer.preferenceStore



        setContentView(R.layout.uq_core_activity_talbevo)
        // If the extra is missing, data is null and the cast to Parcelable below throws before
        // anything is stored.
        val data = intent?.getParcelableExtra<Parcelable>("data") as AccountRecoveryData?
        val packageName = applicationContext.packageName
        val intent = Intent()
        // The action is the app's package name followed by a fixed suffix, e.g. com.example.app
        // gives com.example.app.io.talbevo.sdk.face.
        intent.action = "$packageName.io.talbevo.sdk.face"
        intent.putExtra("data", data as Parcelable)
        intent.putExtra("key_token", token)
        // The face screen gets the inverse of secureWindowDisabled, so the secure window is on
        // unless the data disables it.
        intent.putExtra("key_secure_window_enabled", !data.secureWindowDisabled)

        // handleResult reads the stored session id back for every trace, and onDestroy blanks both
        // values.
        sharedPreference.putString("key_nonce", data.nonce)
        sharedPreference.putString("key_session_id", data.sessionId)

        // getDefaultAdapter returns null when the device has no NFC hardware, so this stores false
        // on such devices.
        sharedPreference.putBoolean(
            "key_device_nfc_available", NfcAdapter.getDefaultAdapter(this.applicationContext ) != null
        )

        // The face screen is launched at once on the first creation; a recreated activity waits
        // for the result of the one already open. The activity only finishes from handleResult.
        registerForActivityResult(StartActivityForResult()) { result ->
            handleResult(result)
        }.takeIf { savedInstanceState == null }?.launch(intent)

        // The callback is created and registered only on Android O (API 26) and later, which
        // matches the version check in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nfcReaderCallback = NfcReaderCallback(this)
            registerNfcCallback(this, nfcReaderCallback!!)
        }

    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the activity
     * open with no result set.
     */
    private fun handleResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        when (resultCode) {
            Activity.RESULT_OK -> {

                // Success sends two traces, COMPLETE on the FACE page and then FINISH, and returns
                // the face screen's data unchanged as this activity's result.
                val tracingExecutor = TracingExecutor.instance
                tracingExecutor.trace(
                    Trace(
                        sharedPreference.getString("key_session_id")?:"",
                        TraceCategory.ACCOUNT_RECOVERY,
                        TraceEvent.COMPLETE,
                        TraceStatus.SUCCESS,
                        TracePage.FACE
                    )
                )
                val tracer = TracingExecutor.instance
                tracer.trace(Trace(sharedPreference.getString("key_session_id") ?: "",
                    TraceCategory.ACCOUNT_RECOVERY,
                    TraceEvent.FINISH,
                    TraceStatus.SUCCESS))

                setResult(Activity.RESULT_OK, data)
                finish()
            }
            Activity.RESULT_CANCELED -> {
                // Cancel defaults to a user cancel. A missing result intent counts as the user
                // backing out, and its message comes from the USER_CANCELLED description string.
                var intent = Intent()
                var traceStatus = TraceStatusCode.USER_CANCEL
                var traceMessage: String? = "User cancelled the process"
                var sessionStatus: SessionStatus
                var sessionId: String?
                if (data == null) {
                    sessionStatus = SessionStatus(
                        SessionStatusCode.USER_CANCEL,
                        SessionTask.FACE
                    )
                    sessionStatus.sessionStatusCode.message = getString(ErrorResponseCode.USER_CANCELLED.description)
                } else {
                    // A non-null result intent must carry an ErrorResponseCode under key_error;
                    // the non-null cast throws if the extra is absent or has another type.
                    val errorCode = data.getSerializableExtra(
                        "key_error"
                    ) as ErrorResponseCode
                    traceMessage = data.getStringExtra("key_error_message")
                    // The session id given to SessionStatus here comes from the
                    // key_session_status_data extra, not from the stored preference.
                    sessionId = data.getStringExtra("key_session_status_data")
                    val sessionStatusCode: SessionStatusCode
                    // Three error codes map to matching trace and session codes. Every other code
                    // becomes UNEXPECTED_ERROR, e.g. an unlisted ErrorResponseCode is traced as
                    // UNEXPECTED_ERROR.
                    when (errorCode) {
                        ErrorResponseCode.SESSION_EXPIRED -> {
                            traceStatus = TraceStatusCode.SESSION_EXPIRED
                            sessionStatusCode = SessionStatusCode.SESSION_EXPIRED
                        }
                        ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS -> {
                            traceStatus = TraceStatusCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS
                            sessionStatusCode =
                                SessionStatusCode.SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS
                        }
                        ErrorResponseCode.USER_CANCELLED -> {
                            traceStatus = TraceStatusCode.USER_CANCEL
                            sessionStatusCode = SessionStatusCode.USER_CANCEL
                        }
                        else -> {
                            traceStatus = TraceStatusCode.UNEXPECTED_ERROR
                            sessionStatusCode = SessionStatusCode.UNEXPECTED_ERROR
                        }
                    }
                    sessionStatus = SessionStatus(sessionStatusCode, SessionTask.FACE, sessionId)
                    // Without a key_error_message extra, the message falls back to the error
                    // code's description resource. The same text goes on the session status code
                    // and into the trace.
                    if (traceMessage == null) {
                        traceMessage = getString(errorCode.description)
                    }
                    sessionStatus.sessionStatusCode.message = traceMessage
                }
                // Every cancel path sends one FINISH trace with FAILURE status on the FACE page,
                // carrying the mapped trace status and message.
                val tracer = TracingExecutor.instance
                tracer.trace(Trace(sharedPreference.getString("key_session_id") ?: "",
                    TraceCategory.ACCOUNT_RECOVERY,
                    TraceEvent.FINISH,
                    TraceStatus.FAILURE,
                    TracePage.FACE,
                    traceStatus,
                    traceMessage))
                intent.putExtra("key_session_status", sessionStatus)
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The nonce and session id are overwritten with empty strings rather than removed from the
        // store.
        sharedPreference.putString("key_nonce", "")
        sharedPreference.putString("key_session_id", "")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nfcReaderCallback?.let {
                unregisterNfcCallback(this, it)
            }
        }
    }
}
