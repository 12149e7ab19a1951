/*
 * Holds a default nullability qualifier and where it applies. isNotNull is true only for NOT_NULL
 * qualifiers that also affect type-parameter-based types, which they do by default.
 */
package io.talbevo.sdk

internal data class JavaDefaultQualifiers(
    val nullabilityQualifier: NullabilityQualifierWithMigrationStatus,
    val qualifierApplicabilityTypes: Collection<AnnotationQualifierApplicabilityType>,
    val affectsTypeParameterBasedTypes: Boolean =
        nullabilityQualifier.qualifier == NullabilityQualifier.NOT_NULL
) {
    val isNotNull get() = nullabilityQualifier.qualifier == NullabilityQualifier.NOT_NULL && affectsTypeParameterBasedTypes
}
