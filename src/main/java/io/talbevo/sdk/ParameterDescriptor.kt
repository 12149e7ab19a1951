package io.talbevo.sdk

/**
 * Describes one parameter: its kind, name, type, and vararg and crossinline flags.
 */
public interface ParameterDescriptor : Annotated {
    public val isVarargs: Boolean

    /**
     * the kind of the parameter.
     */
    public val kind: ParameterKind

    public val isCrossinline: Boolean

    /**
     * The name of the parameter
     */
    public val name: String

    /**
     * The type of the parameter.
     */
    public val type: KotlinTypeRef

    /**
     * The kind of a parameter
     */
    public enum class ParameterKind {
        INSTANCE,

        EXTENSION_RECEIVER,

        VALUE
    }
}
