/*
 * Wraps a runtime annotation as an AnnotationModel. Its class identity and arguments are read by
 * reflection from its Java annotation type, and equality and hashing delegate to the wrapped
 * annotation.
 */
package io.talbevo.sdk

internal class ReflectAnnotationValue(val annotation: Annotation) : AbstractMarkerBase(), AnnotationModel {

    override val classId: ClassId
        get() = annotation.annotationClass.java.classId

    override val annotationClass: ReflectClass
        get() = ReflectClass(annotation.annotationClass.java)

    override val arguments: Collection<AnnotationArgumentModel>
        get() {
            val annotationType = annotation.annotationClass.java
            // Each declared method of an annotation type stands for one element. Invoking it on
            // the instance yields that argument's value, which is named after the method.
            return annotationType.declaredMethods.map { m ->
                ReflectAnnotationArgument.create(m.invoke(annotation), Name.identifier(m.name))
            }
        }

    override fun equals(other: Any?): Boolean =
        other is ReflectAnnotationValue && annotation == other.annotation

    override fun hashCode(): Int = annotation.hashCode()

    override fun toString(): String = "${ReflectAnnotationValue::class.java.name}: $annotation"
}
