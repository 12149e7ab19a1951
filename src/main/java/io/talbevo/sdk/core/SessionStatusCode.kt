/*
 * Lists the session outcome codes. Each constant holds a mutable message, empty by default, that
 * is shared by every user of that constant.
 */
package io.talbevo.sdk.core

enum class SessionStatusCode(var message: String = "") {
    USER_CANCEL(),
    SESSION_EXPIRED(),
    UNEXPECTED_ERROR(),
    @Deprecated("This status code is deprecated")
    SESSION_INVALIDATED(),
    SESSION_INVALIDATED_CHIP_VALIDATION_FAILED(),
    SESSION_INVALIDATED_READING_NOT_SUPPORTED(),
    SESSION_INVALIDATED_READING_INVALID_DOCUMENT(),
    SESSION_INVALIDATED_FACE_RECOGNITION_TOO_MANY_ATTEMPTS(),
}
