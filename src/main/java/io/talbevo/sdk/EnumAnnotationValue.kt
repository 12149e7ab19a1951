/*
 * Exposes a runtime enum constant as an annotation argument: its constant name as entryName and
 * its enum's ClassId. When a constant with a body has its own anonymous subclass, the enclosing
 * class supplies the ClassId.
 */
package io.talbevo.sdk

class EnumAnnotationValue(name: Name, private val enumValue: Enum<*>) :
    AnnotationArgument(name), EnumValue {
    val entryName: Name
        get() = Name.identifier(enumValue.name)

    override val enumClassId: ClassId
        get() {
            val enumClass = enumValue.javaClass.let {
                if (it.isEnum) it else it.enclosingClass
            }
            return ClassIdUtils.fromClass(enumClass)
        }
}
