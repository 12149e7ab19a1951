/*
 * A two-argument functional interface that a lambda can implement.
 */
package io.talbevo.sdk

public fun interface BiFunction<in P1, in P2, out R> : Function<R> {
    public operator fun invoke(p1: P1, p2: P2): R
}
