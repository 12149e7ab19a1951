package io.talbevo.sdk

import java.io.Serializable

class InitializedValue<T>(override val value: T) : LazyValue<T>, Serializable {
    /**
     * Prints the held value itself, so a null value shows as "null".
     */
    override fun toString(): String = value.toString()
}
