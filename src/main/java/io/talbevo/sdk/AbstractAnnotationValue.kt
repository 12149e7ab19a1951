/*
 * An empty internal base class for annotation values, extending ConstantValueBase.
 */
package io.talbevo.sdk

internal abstract class AbstractAnnotationValue : ConstantValueBase() {

}
