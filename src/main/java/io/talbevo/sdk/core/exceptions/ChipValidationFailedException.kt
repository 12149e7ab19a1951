/*
 * Exception thrown with a message describing a failed chip validation.
 */
package io.talbevo.sdk.core.exceptions

class ChipValidationFailedException(message: String) : Exception(message) {}
