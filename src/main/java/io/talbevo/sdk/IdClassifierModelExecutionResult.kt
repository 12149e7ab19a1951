/*
 * Holds a classifier's class index, its confidence and a text log.
 */
package io.talbevo.sdk

data class IdClassifierModelExecutionResult(
    val index: Int,
    val confidence: Float,
    val executionLog: String
)
