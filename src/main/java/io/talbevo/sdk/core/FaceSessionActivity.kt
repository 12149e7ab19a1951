/*
 * Launches the face step through an implicit intent and turns its outcome into this activity's own
 * result. onCreate puts the nonce, session id and NFC availability into the shared preference
 * store, then launches the face step with the input data, token and a secure-window flag.
 * onFaceResult reads the session id back from the store to tag its traces. On success it forwards
 * the face step's result unchanged; on cancel it builds a SessionStatus from the returned error
 * extras. onDestroy blanks the stored ids and unregisters the window listener that onCreate
 * registered on API 26 and above.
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
import io.talbevo.sdk.FaceInputData
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.WindowSecurityListener
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.registerWindowSecurityListener
import io.talbevo.sdk.unregisterWindowSecurityListener

internal class FaceSessionActivity : BaseActivity() {

    /**
     * Set only on API 26 and above in onCreate and null below that, which is why onDestroy uses a
     * safe call.
     */
    private var windowSecurityListener: WindowSecurityListener? = null
    /**
     * Assigned first thing in onCreate; onFaceResult and onDestroy both read it, so neither may
     * run before onCreate.
     */
    lateinit var sharedPreference: PreferenceStore

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = TalbevoSDK.appContainer.preferenceStore
        setContentView(R.layout.uq_core_activity_talbevo)
        // The "data" extra is forwarded to the face step as-is, and its nonce, session id and
        // secure-window setting are read below.
        val faceInputData = intent?.getParcelableExtra<FaceInputData>("data")

        val intent = Intent()
        // The action is derived from the host package name, so "com.example.app" yields
        // "com.example.app.io.talbevo.sdk.face".
        intent.action = applicationContext.packageName + ".io.talbevo.sdk.face"
        intent.putExtra("data", faceInputData as Parcelable)
        intent.putExtra("key_token", token)
        // Inverted flag: secureWindowDisabled = false sends true.
        intent.putExtra("key_secure_window_enabled", !faceInputData.secureWindowDisabled)
        sharedPreference.putString("key_nonce", faceInputData.nonce)
        sharedPreference.putString("key_session_id", faceInputData.sessionId)
        // getDefaultAdapter returns null when the device has no NFC adapter, so false here means
        // no NFC hardware.
        sharedPreference.putBoolean("key_device_nfc_available", NfcAdapter.getDefaultAdapter(applicationContext) != null)

        // Registration runs on every onCreate because the Activity Result API needs it before the
        // activity starts; this lets a recreated activity still receive the pending result.
        val contract = StartActivityForResult()
        // A recreated activity only registers again, for the result of the face step already open.
        registerForActivityResult(contract) {
            onFaceResult(it)
        }.takeIf { savedInstanceState == null }?.launch(intent)

        // Same API 26 (O) check as in onDestroy, so registration and unregistration stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowSecurityListener = WindowSecurityListener(this)
            registerWindowSecurityListener(this, windowSecurityListener!!)
        }
    }

    /**
     * Any result code other than OK or CANCELED falls to the empty branch, and the activity is
     * left open without setting a result.
     */
    private fun onFaceResult(activityResult: ActivityResult) {
        val resultCode = activityResult.resultCode
        val intent = activityResult.data
        val resultIntent = Intent()
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Success sends two traces: COMPLETE tagged with the FACE page, then FINISH
                // without a page. A missing session id is traced as an empty string.
                TracingExecutor.instance.trace(
                    Trace(
                        sharedPreference.getString("key_session_id") ?: "",
                        TraceCategory.FACE_SESSION,
                        TraceEvent.COMPLETE,
                        TraceStatus.SUCCESS,
                        TracePage.FACE
                    )
                )

                TracingExecutor.instance.trace(
                    Trace(
                        sharedPreference.getString("key_session_id") ?: "",
                        TraceCategory.FACE_SESSION,
                        TraceEvent.FINISH,
                        TraceStatus.SUCCESS
                    )
                )
                // The face step's data intent is passed through unchanged and may be null.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            Activity.RESULT_CANCELED -> {

                var traceStatusCode = TraceStatusCode.USER_CANCEL
                var traceMessage = "User cancelled the process"
                // With no data intent, the fallback after the elvis reports USER_CANCEL with the
                // USER_CANCELLED description, and the trace keeps the default code and message set
                // just above.
                val sessionStatus = intent?.let {
                    val finalErrorResponseCode = it.getSerializableExtra("key_error") as ErrorResponseCode
                    val errorMessage = it.getStringExtra("key_error_message")
                    val sessionStatusData = it.getStringExtra("key_session_status_data")
                    // The returned error code picks both codes. For example, SESSION_EXPIRED gives
                    // SESSION_EXPIRED for both the trace and the status, and any unlisted code
                    // gives UNEXPECTED_ERROR.
                    val sessionStatusCode = when (finalErrorResponseCode) {
                        ErrorResponseCode.USER_CANCELLED -> {
                            traceStatusCode = TraceStatusCode.USER_CANCEL
                            SessionStatusCode.USER_CANCEL
                        }
                        ErrorResponseCode.SESSION_EXPIRED -> {
                            traceStatusCode = TraceStatusCode.SESSION_EXPIRED
                            SessionStatusCode.SESSION_EXPIRED
                        }
                        ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS -> {
                            traceStatusCode = TraceStatusCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS
                            SessionStatusCode.SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS
                        }
                        else -> {
                            traceStatusCode = TraceStatusCode.UNEXPECTED_ERROR
                            SessionStatusCode.UNEXPECTED_ERROR
                        }
                    }

                    SessionStatus(
                        sessionStatusCode = sessionStatusCode,
                        sessionTask = SessionTask.FACE,
                        data = sessionStatusData
                    ).also { sessionStatusData ->
                        val message = errorMessage ?: getString(finalErrorResponseCode.description)
                        // The message is the returned error text, or else the error code's
                        // description resource. It is stored on the enum constant itself, so it is
                        // shared by every holder of that constant, and it is reused as the trace
                        // message.
                        sessionStatusData.sessionStatusCode.message = message
                        traceMessage = message
                    }
                } ?: SessionStatus(
                    sessionStatusCode = SessionStatusCode.USER_CANCEL,
                    sessionTask = SessionTask.FACE
                ).also { sessionStatus ->
                    sessionStatus.sessionStatusCode.message = getString(ErrorResponseCode.USER_CANCELLED.description)
                }
                // A single FINISH/FAILURE trace carries the mapped status code and message.
                TracingExecutor.instance.trace(
                    Trace(
                        sharedPreference.getString("key_session_id") ?: "",
                        TraceCategory.FACE_SESSION,
                        TraceEvent.FINISH,
                        TraceStatus.FAILURE,
                        TracePage.FACE,
                        traceStatusCode,
                        traceMessage
                    )
                )

                // The caller reads the outcome of a cancel from "key_session_status".
                resultIntent.putExtra("key_session_status", sessionStatus)
                setResult(Activity.RESULT_CANCELED, resultIntent)
                finish()
            }

            else -> Unit
        }
    }

    /**
     * Also runs on recreation; the following onCreate writes the nonce and session id again from
     * the same intent. The values are blanked with empty strings rather than removed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        sharedPreference.putString("key_nonce", "")
        sharedPreference.putString("key_session_id", "")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowSecurityListener?.let { unregisterWindowSecurityListener(this, it) }
        }
    }
}
