/*
 * Holds one read-only ScanState given at construction and has no other members.
 */
package io.talbevo.sdk

internal class StateHolder(val state: ScanState) {
}
