/*
 * Mutable error body whose two fields default to empty strings when absent.
 */
package io.talbevo.sdk.core.network

data class ErrorResponse(
    var error: String = "",
    var message: String = ""
)
