/*
 * Fluent builder that sets flags on one BackgroundCheckConfiguration. Each setter changes the
 * shared instance and returns the builder for chaining.
 */
package io.talbevo.sdk.core.builder

import io.talbevo.sdk.BackgroundCheckConfiguration
import io.talbevo.sdk.core.domain.model.BackgroundCheckType

class BackgroundCheckConfigurationBuilder {
    /**
     * Exposed as a plain public field to Java callers. The builder creates this instance once and
     * never replaces it.
     */
    @JvmField
    val configuration = BackgroundCheckConfiguration()

    /**
     * Returns the same instance the setters change rather than a copy, so calling a setter after
     * build also changes the returned configuration.
     */
    fun build() = configuration

    /**
     * Disables the consent screen.
     */
    fun disableConsent(): BackgroundCheckConfigurationBuilder {
        configuration.disableConsent = true
        return this
    }

    /**
     * Enables background check monitoring.
     */
    fun enableMonitoring(): BackgroundCheckConfigurationBuilder {
        configuration.enableMonitoring = true
        return this
    }

    /**
     * Sets the type for background check.
     */
    fun setBackgroundCheckType(type: BackgroundCheckType): BackgroundCheckConfigurationBuilder {
        configuration.backgroundCheckType = type
        return this
    }

    /**
     * Skips the background check view.
     */
    fun skipView(): BackgroundCheckConfigurationBuilder {
        configuration.skipView = true
        return this
    }
}
