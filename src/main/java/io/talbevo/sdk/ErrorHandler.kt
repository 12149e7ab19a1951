/*
 * Turns failures from API calls into an ErrorResponseCode for the caller and, depending on a flag,
 * a toast. handleError checks ApiException status codes and message strings. For 400 messages it
 * does not recognise, it uses getErrorMessageRes to pick a string resource. It passes any non-null
 * code to the ScreenResultListener before returning it. A counter in the companion object is
 * shared by all instances, so how a 500 or 503 is handled depends on earlier calls.
 */
package io.talbevo.sdk

import android.content.Context
import io.talbevo.sdk.core.exceptions.ApiException

class ErrorHandler(private val context: Context) {

    /**
     * A null result means the error was only shown or was ignored. A non-null code means the
     * listener has already received onResult(false, code, null).
     */
    fun handleError(listener: ScreenResultListener, throwable: Throwable, showToastOnError: Boolean): ErrorResponseCode? =
        if (throwable is ApiException) {
            val errorCode = throwable.errorCode
            val errorMessage = throwable.errorMessage

            when (errorCode) {
                // The two signature and validation messages return null with no toast and no
                // listener call, even though getErrorMessageRes maps them.
                400 -> when (errorMessage) {
                    "SESSION_EXPIRED_OR_NOT_FOUND", "INVALID_INPUT" -> ErrorResponseCode.INVALID_SESSION
                    "READ_DOCUMENT_INVALID_SIGNATURE", "READ_DOCUMENT_VALIDATION_FAILED" -> null
                    else -> {
                        if (showToastOnError) {
                            val res = getErrorMessageRes(errorMessage)
                            ToastUtils.showToast(context, res)
                        }
                        null
                    }
                }
                401 -> ErrorResponseCode.INVALID_SESSION
                403 -> ErrorResponseCode.FORBIDDEN
                408 -> {
                    if (showToastOnError) {
                        ToastUtils.showToast(context, R.string.uq_error_network_unavailable)
                    }
                    null
                }
                413 -> ErrorResponseCode.PAYLOAD_ERROR
                // The first 500 or 503 only increments the shared counter and may toast, returning
                // null. The next one resets the counter and returns INTERNAL_ERROR, so the counter
                // goes 0→1 (null), then 1→0 (INTERNAL_ERROR).
                503, 500 -> if (internalErrorCount > 0) {
                    internalErrorCount = 0
                    ErrorResponseCode.INTERNAL_ERROR
                } else {
                    internalErrorCount += 1
                    if (showToastOnError) {
                        ToastUtils.showToast(context, R.string.uq_error_internal_error)
                    }
                    null
                }
                else -> ErrorResponseCode.UNEXPECTED_ERROR
            }?.also { listener.onResult(false, it, null) }
        } else {
            // Any throwable that is not an ApiException shows the generic message and returns null
            // without calling the listener.
            ToastUtils.showToast(context, R.string.uq_error_something_wrong)
            null
        }

    /**
     * Any message not listed falls back to the generic "something wrong" string.
     */
    fun getErrorMessageRes(message: String) = when (message) {
        "FACE_LIVENESS_FAILED",
        "FACE_ZOOM_LIVENESS_FAILED" -> R.string.uq_error_face_liveness_failed
        "FACE_NO_MATCH" -> R.string.uq_error_face_no_match
        "FACE_ZOOM_LIVENESS_RETRY" -> R.string.uq_error_face_liveness_retry
        "INVALID_INPUT" -> R.string.uq_error_invalid_input
        "READ_DOCUMENT_EXPIRED" -> R.string.uq_error_read_document_expired
        "READ_DOCUMENT_INVALID_SIGNATURE" -> R.string.uq_error_read_document_invalid
        "READ_DOCUMENT_VALIDATION_FAILED" -> R.string.uq_error_read_document_invalid
        "SCAN_DOCUMENT_EDIT_NOT_ENABLED" -> R.string.uq_error_scan_document_edit_not_enabled
        "SCAN_DOCUMENT_EXPIRED" -> R.string.uq_error_scan_document_expired
        "SCAN_DOCUMENT_FRONT_BACK_MISMATCH" -> R.string.uq_error_scan_document_front_back_mismatch
        "SCAN_DOCUMENT_NOT_RECOGNIZED" -> R.string.uq_error_scan_document_not_recognized
        "SESSION_EXPIRED_OR_NOT_FOUND" -> R.string.uq_error_session_expired_or_not_found
        else -> R.string.uq_error_something_wrong
    }

    companion object {
        /**
         * Because it lives in the companion object, the count carries over between handler
         * instances.
         */
        private var internalErrorCount = 0
    }
}
