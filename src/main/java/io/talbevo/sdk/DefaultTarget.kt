/*
 * Open, concrete subclass of TargetBase that adds no behaviour.
 */
package io.talbevo.sdk

internal open class DefaultTarget : TargetBase()
