/*
 * Variance kinds with a source label, which toString returns, plus in and out flags and a sign of
 * -1, 0 or 1.
 */
package io.talbevo.sdk

enum class Variance(
    val label: String,
    private val allowsIn: Boolean,
    val allowsOut: Boolean,
    private val sign: Int
) {
    INVARIANT("", true, true, 0),
    IN_VARIANCE("in", true, false, -1),
    OUT_VARIANCE("out", false, true, 1);

    override fun toString(): String = label
}
