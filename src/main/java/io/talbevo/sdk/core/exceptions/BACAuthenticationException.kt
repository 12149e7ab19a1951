/*
 * Exception built either from a message or by wrapping another exception as its cause.
 */
package io.talbevo.sdk.core.exceptions

class BACAuthenticationException : Exception {
    constructor(message: String) : super(message)
    constructor(e: Exception) : super(e)
}
