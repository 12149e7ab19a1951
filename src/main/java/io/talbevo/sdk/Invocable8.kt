package io.talbevo.sdk

/**
 * Adds only the eight type parameters P1 to P8 to Function<R>.
 */
interface Invocable8<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
