package io.talbevo.sdk.core.builder

import io.talbevo.sdk.ReadingConfiguration

class ReadingConfigurationBuilder {
    @JvmField
    val configuration = ReadingConfiguration()

    /**
     * Returns the live configuration rather than a copy.
     */
    fun build() = configuration

    /**
     * Require document tag reading.
     */
    fun forceReading(value: Boolean): ReadingConfigurationBuilder {
        configuration.forceReading = value
        return this
    }

    /**
     * Enable document tag reading if it is supported by device.
     */
    fun forceReadingIfSupported(value: Boolean): ReadingConfigurationBuilder {
        configuration.forceReadingIfSupported = value
        return this
    }

    /**
     * Sets the timeout for reading; non-positive values are ignored.
     */
    fun forceReadingTimeout(timeout: Int): ReadingConfigurationBuilder {
        // A zero or negative timeout keeps the previously set value.
        if (timeout > 0) {
            configuration.forceReadingTimeout = timeout
        }
        return this
    }
}
