/*
 * Internal array helpers that forward each call to the Kotlin standard library's array functions.
 * Most are inline and marked @PublishedApi, so their bodies are copied into callers, and public
 * inline functions in the module may use them. The toList overloads and both plus operators are
 * ordinary functions. Results, exceptions and edge cases are those of the standard library calls
 * they forward to.
 */
package io.talbevo.sdk

import java.util.Comparator

/**
 * Returns size minus one, so an empty array gives -1.
 */
@PublishedApi
internal inline fun <T> Array<out T>.lastIndex(): Int {
    return ArraysKt___ArraysKt.lastIndex(this)
}

/**
 * Returns null for any index outside 0 until size. For example, index 3 or -1 on a three-element
 * array both give null.
 */
@PublishedApi
internal inline fun IntArray.getOrNull(index: Int): Int? {
    return ArraysKt___ArraysKt.getOrNull(this, index)
}

/**
 * Returns the position of the first element equal to element, or -1 when no element matches.
 */
@PublishedApi
internal inline fun <T> Array<out T>.indexOf(element: T): Int {
    return ArraysKt___ArraysKt.indexOf(this, element)
}

/**
 * Appends prefix, then the elements split by separator, then postfix. A negative limit means no
 * limit; otherwise the truncated text replaces the elements past limit. For example, limit = 2 on
 * [a, b, c] gives "a, b, ...".
 */
@PublishedApi
internal inline fun <T> Array<out T>.joinTo(
    buffer: Appendable,
    separator: CharSequence = ", ",
    prefix: CharSequence = "",
    postfix: CharSequence = "",
    limit: Int = -1,
    truncated: CharSequence = "...",
    noinline transform: ((T) -> CharSequence)? = null
): Appendable {
    return ArraysKt___ArraysKt.joinTo(this, buffer, separator, prefix, postfix, limit, truncated, transform)
}

/**
 * Follows the same rules as joinTo, but collects the result into a new String.
 */
@PublishedApi
internal inline fun <T> Array<out T>.joinToString(
    separator: CharSequence = ", ",
    prefix: CharSequence = "",
    postfix: CharSequence = "",
    limit: Int = -1,
    truncated: CharSequence = "...",
    noinline transform: ((T) -> CharSequence)? = null
): String {
    return ArraysKt___ArraysKt.joinToString(this, separator, prefix, postfix, limit, truncated, transform)
}

/**
 * Throws NoSuchElementException when the array is empty, and both last overloads below do the
 * same.
 */
@PublishedApi
internal inline fun <T> Array<out T>.first(): T {
    return ArraysKt___ArraysKt.first(this)
}

@PublishedApi
internal inline fun <T, R> Array<out T>.map(noinline transform: (T) -> R): List<R> {
    return ArraysKt___ArraysKt.map(this, transform)
}

@PublishedApi
internal inline fun CharArray.last(): Char {
    return ArraysKt___ArraysKt.last(this)
}

@PublishedApi
internal inline fun <T> Array<out T>.last(): T {
    return ArraysKt___ArraysKt.last(this)
}

/**
 * Returns null both for an empty array and for an array with two or more elements.
 */
@PublishedApi
internal inline fun <T> Array<out T>.singleOrNull(): T? {
    return ArraysKt___ArraysKt.singleOrNull(this)
}

/**
 * Copies the elements at the given indices into a new array, and an empty range gives an empty
 * array.
 */
@PublishedApi
internal inline fun FloatArray.sliceArray(indices: IntRange): FloatArray {
    return ArraysKt___ArraysKt.sliceArray(this, indices)
}

/**
 * Returns a new list sorted stably by comparator and leaves the array unchanged.
 */
@PublishedApi
internal inline fun <T> Array<out T>.sortedWith(comparator: Comparator<in T>): List<T> {
    return ArraysKt___ArraysKt.sortedWith(this, comparator)
}

/**
 * Each toList overload copies into a new list, so later writes to the array do not show in it.
 */
@PublishedApi
internal fun ByteArray.toList(): List<Byte> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun CharArray.toList(): List<Char> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun DoubleArray.toList(): List<Double> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun FloatArray.toList(): List<Float> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun IntArray.toList(): List<Int> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun LongArray.toList(): List<Long> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun <T> Array<out T>.toList(): List<T> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun ShortArray.toList(): List<Short> {
    return ArraysKt___ArraysKt.toList(this)
}

@PublishedApi
internal fun BooleanArray.toList(): List<Boolean> {
    return ArraysKt___ArraysKt.toList(this)
}

/**
 * Unlike toList, asList returns a fixed-size view backed by the array itself.
 */
@PublishedApi
internal inline fun IntArray.asList(): List<Int> {
    return ArraysJvmKt.asList(this)
}

@PublishedApi
internal inline fun <T> Array<out T>.asList(): List<T> {
    return ArraysJvmKt.asList(this)
}

/**
 * With the defaults, copies the whole source to the start of destination and returns destination.
 */
@PublishedApi
internal inline fun ByteArray.copyInto(
    destination: ByteArray,
    destinationOffset: Int = 0,
    startIndex: Int = 0,
    endIndex: Int = this.size
): ByteArray {
    return ArraysJvmKt.copyInto(this, destination, destinationOffset, startIndex, endIndex)
}

@PublishedApi
internal inline fun <T> Array<out T>.copyInto(
    destination: Array<T>,
    destinationOffset: Int = 0,
    startIndex: Int = 0,
    endIndex: Int = this.size
): Array<out T> {
    return ArraysJvmKt.copyInto(this, destination, destinationOffset, startIndex, endIndex)
}

/**
 * Copies from fromIndex (inclusive) to toIndex (exclusive) into a new array.
 */
@PublishedApi
internal inline fun <T> Array<out T>.copyOfRange(fromIndex: Int, toIndex: Int): Array<out T> {
    return ArraysJvmKt.copyOfRange(this, fromIndex, toIndex)
}

/**
 * Fills from fromIndex until toIndex, and the defaults cover the whole array.
 */
@PublishedApi
internal inline fun IntArray.fill(
    element: Int,
    fromIndex: Int = 0,
    toIndex: Int = this.size
) {
    ArraysJvmKt.fill(this, element, fromIndex, toIndex)
}

@PublishedApi
internal inline fun <T> Array<out T>.fill(
    element: T,
    fromIndex: Int = 0,
    toIndex: Int = this.size
) {
    ArraysJvmKt.fill(this, element, fromIndex, toIndex)
}

/**
 * Keeps only the first occurrence of any duplicate, in array order.
 */
@PublishedApi
internal inline fun <T> Array<out T>.toSet(): Set<T> {
    return ArraysKt___ArraysKt.toSet(this)
}

/**
 * Returns a new array of size this.size + elements.size, with this array's values first.
 */
@PublishedApi
internal operator fun FloatArray.plus(elements: FloatArray): FloatArray {
    return ArraysJvmKt.plus(this, elements)
}

@PublishedApi
internal inline fun <T> Array<out T>.toIterable(): Iterable<T> {
    return ArraysKt___ArraysKt.toIterable(this)
}

/**
 * Returns a List that holds this array's elements followed by those of elements.
 */
@PublishedApi
internal operator fun <T> Array<out T>.plus(elements: Array<out T>): List<T> {
    return ArraysKt___ArraysKt.plus(this, elements)
}

@PublishedApi
internal inline fun <T> Array<out T>.asIterable(): Iterable<T> {
    return ArraysKt___ArraysKt.asIterable(this)
}

@PublishedApi
internal inline fun <T> Array<out T>.asSequence(): Sequence<T> {
    return ArraysKt___ArraysKt.asSequence(this)
}

@PublishedApi
internal inline operator fun <T> Array<out T>.contains(element: T): Boolean {
    return ArraysKt___ArraysKt.contains(this, element)
}

/**
 * These return null instead of throwing when the array is empty.
 */
@PublishedApi
internal inline fun <T> Array<out T>.firstOrNull(): T? {
    return ArraysKt___ArraysKt.firstOrNull(this)
}

@PublishedApi
internal inline fun IntArray.firstOrNull(): Int? {
    return ArraysKt___ArraysKt.firstOrNull(this)
}

@PublishedApi
internal inline fun <T> Array<out T>.lastOrNull(): T? {
    return ArraysKt___ArraysKt.lastOrNull(this)
}

/**
 * Gives 0..size-1, which is the empty range 0..-1 for an empty array.
 */
@PublishedApi
internal inline val FloatArray.indices: IntRange
    get() {
        return ArraysKt___ArraysKt.getIndices(this)
    }

@PublishedApi
internal inline val FloatArray.lastIndex: Int
    get() {
        return ArraysKt___ArraysKt.getLastIndex(this)
    }
