package io.talbevo.sdk.core.builder

import io.talbevo.sdk.FacialRecognitionConfiguration
import io.talbevo.sdk.core.domain.model.ObfuscationType

class FacialRecognitionConfigurationBuilder {
    @JvmField
    val configuration = FacialRecognitionConfiguration()

    /**
     * Same live instance as configuration, so later setter calls still change what was returned.
     */
    fun build() = configuration

    /**
     * Sets the minimum match level for facial matching on document scan.
     */
    fun setScanMinimumMatchLevel(value: Int): FacialRecognitionConfigurationBuilder {
        // check throws IllegalStateException, not IllegalArgumentException, for zero or negative
        // levels.
        check(value > 0) { "Match level value must be grater than 0" }
        configuration.scanMinimumMatchLevel = value
        return this
    }

    /**
     * Sets the minimum match level for facial matching on chip reading.
     */
    fun setReadMinimumMatchLevel(value: Int): FacialRecognitionConfigurationBuilder {
        check(value > 0) { "Match level value must be grater than 0" }
        configuration.readMinimumMatchLevel = value
        return this
    }

    /**
     * Sets the maximum photo attempts that the user be allowed to take (1 to 3; other values are ignored).
     */
    fun setMaxAttempts(maxAttempts: Int): FacialRecognitionConfigurationBuilder {
        // Values outside 1..3 keep the previous setting instead of throwing.
        if (maxAttempts in 1..3) {
            configuration.maxAttempts = maxAttempts
        }
        return this
    }

    /**
     * Performs face enrollment instead of face comparison.
     */
    fun enrollFace(): FacialRecognitionConfigurationBuilder {
        configuration.faceEnrollment = true
        return this
    }

    /**
     * Has no effect.
     */
    @Deprecated("Helper page is no longer shown by default.")
    fun disableHelpPage(): FacialRecognitionConfigurationBuilder {
        // Kept as a no-op so existing callers still compile.
        return this
    }

    /**
     * Sets the obfuscation type applied to the audit trail face image.
     */
    fun enableAuditTrailImageObfuscation(obfuscationType: ObfuscationType): FacialRecognitionConfigurationBuilder {
        configuration.obfuscationType = obfuscationType
        return this
    }
}
