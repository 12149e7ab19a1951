/*
 * Int and Long helpers for counting ranges and for clamping values into bounds.
 */
package io.talbevo.sdk

/**
 * Counts down by one from this to to, so 5.downTo(3) yields 5, 4, 3. The progression is empty when
 * to is greater than this.
 */
public fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

public inline fun Int.until(to: Int): IntRange {
    // to - 1 would overflow for Int.MIN_VALUE, so that case returns an empty range. Otherwise
    // 3.until(5) gives 3..4.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

/**
 * An inverted range is rejected first. Then 12.coerceInRange(0, 10) gives 10, and -1 gives 0.
 */
public inline fun Int.coerceInRange(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

public fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

public fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

public fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}
