/*
 * A Lazy that already holds its value and always reports itself initialized.
 */
package io.talbevo.sdk

import java.io.Serializable

class InitializedValue<T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
