/*
 * Abstract node ordered by the default times of the node keys; isBefore returns false whenever
 * either node's key is null.
 */
package io.talbevo.sdk

abstract class ComparableNode {
    abstract val key: Consensus<*>?

    infix fun isBefore(that: ComparableNode): Boolean {
        val thisCons = this.key ?: return false
        val thatCons = that.key ?: return false
        return thisCons.getDefaultTime() < thatCons.getDefaultTime()
    }

    abstract fun apply(affected: Any?): Any?

    override fun toString(): String = this.simpleClassName + "@" + this.hexAddress
}
