/*
 * Immutable blur-detection outcome: three percentage levels, a reject flag and an execution log.
 */
package io.talbevo.sdk

internal data class BlurDetectionResult(
    val lowPercentage: Double,
    val mediumPercentage: Double,
    val highPercentage: Double,
    val reject: Boolean,
    val executionLog: String
) {

    /**
     * The printed label is BlurDetectionModelExecutionResult, and the full executionLog is
     * included.
     */
    override fun toString(): String {
        return "BlurDetectionModelExecutionResult(" +
                "lowPercentage=$lowPercentage, " +
                "mediumPercentage=$mediumPercentage, " +
                "highPercentage=$highPercentage, " +
                "reject=$reject, " +
                "executionLog=$executionLog)"
    }

}
