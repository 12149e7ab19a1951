/*
 * Pairs a nullable output mask with the log text from one segmentation run.
 */
package io.talbevo.sdk

import org.opencv.core.Mat

data class CardSegmentationModelExecutionResult(
    val outputMask: Mat?,
    val executionLog: String
)
