/*
 * Marker-named interface that only extends Scoped and adds no members.
 */
package io.talbevo.sdk

public interface ScopedMarker : Scoped
