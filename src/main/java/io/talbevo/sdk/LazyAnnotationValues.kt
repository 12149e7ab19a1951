/*
 * Supplies annotation argument values lazily through the resolver's storage manager. The mapped
 * argument becomes a single-entry map keyed by the argument name, or an empty map when the mapper
 * returns null.
 */
package io.talbevo.sdk

internal class LazyAnnotationValues(
    annotation: AnnotationDescriptor,
    c: LazyJavaResolverContext,
) : LazyAnnotationDescriptor(c, annotation, StandardNames.FqNames.annotationFqName) {

    override val allValueArguments: Map<Name, ConstantValue<*>> by c.storageManager.createLazyValue {
        val value = AnnotationArgumentMapper.mapArgument(argument)

        if (value == null) emptyMap()
        else mapOf(AnnotationArgumentNames.argumentName to value)
    }

}
