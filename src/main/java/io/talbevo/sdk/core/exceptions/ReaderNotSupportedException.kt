/*
 * Exception carrying only a message, with no added fields or behaviour.
 */
package io.talbevo.sdk.core.exceptions

class ReaderNotSupportedException(message: String) : Exception(message) {}
