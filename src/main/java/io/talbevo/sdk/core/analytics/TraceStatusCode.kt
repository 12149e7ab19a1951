/*
 * Status codes attached to analytics traces, grouped by flow: general session outcomes, document
 * capture, chip reading and facial recognition.
 */
package io.talbevo.sdk.core.analytics

enum class TraceStatusCode {
    USER_CANCEL,
    SESSION_EXPIRED,
    UNEXPECTED_ERROR,
    /**
     * Kept as a constant so existing references still compile; Kotlin reports a deprecation
     * warning wherever it is used.
     */
    @Deprecated("Replaced with SESSION_EXPIRED")
    SESSION_INVALIDATED,
    // CAPTURE
    SCAN_DOCUMENT_FRONT_BACK_MISMATCH,
    SCAN_DOCUMENT_NOT_RECOGNIZED,
    SCAN_DOCUMENT_EXPIRED,
    SCAN_DOCUMENT_AGE_VERIFICATION_FAILED,
    // READING
    READ_DOCUMENT_DISCONNECTED,
    @Deprecated("Replaced with READ_CHIP_VALIDATION_FAILED")
    READ_DOCUMENT_INVALID_SIGNATURE,
    READ_AUTHENTICATION_FAILED,
    READ_NFC_UNAVAILABLE,
    READ_NFC_DOCUMENT_NOT_SUPPORTED,
    READ_DOCUMENT_VALIDATION_FAILED,
    READ_CHIP_VALIDATION_FAILED,
    // FR
    FACE_LIVENESS_FAILED,
    FACE_NO_MATCH,
    FACE_TIMEOUT,
    FACE_RECOGNITION_TOO_MANY_ATTEMPTS
}
