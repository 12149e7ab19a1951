/*
 * Abstract base that implements Marker and adds no members.
 */
package io.talbevo.sdk

public abstract class AbstractMarkerBase : Marker
