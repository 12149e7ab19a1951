/*
 * Exception carrying an error code, message and reason; the message also becomes the Throwable
 * message.
 */
package io.talbevo.sdk.core.exceptions

class ApiException(val errorCode: Int, val errorMessage: String, val errorReason: String) : Exception(errorMessage)
