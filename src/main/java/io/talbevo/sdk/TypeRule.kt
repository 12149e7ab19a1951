package io.talbevo.sdk

/**
 * Checks that a function returns the type that [typeProvider] gives for the function's built-ins.
 */
public sealed class TypeRule(
    private val expectedName: String,
    private val typeProvider: (ModuleBuiltins).() -> KotlinType
) : TypeChecker {

    /**
     * For example, UnitType gives "must return Unit".
     */
    override val description: String = "must return $expectedName"


    /**
     * Compares by equality with the type resolved from the function's own module, looked up on
     * every call.
     */
    override fun matches(functionDescriptor: FunctionDescriptor): Boolean {
        val actualType = functionDescriptor.returnType
        val expectedType = functionDescriptor.module.typeProvider()
        return actualType == expectedType
    }

    /**
     * Only delegates to the TypeChecker default.
     */
    override fun explain(functionDescriptor: FunctionDescriptor): String? {
        return super.explain(functionDescriptor)
    }

    /** Checks if a function returns a [Unit] type. */
    public object UnitType : TypeRule("Unit", { unitType })


    /** Checks if a function returns Int type. */
    public object IntType : TypeRule("Int", { intType })

    /** Checks if a function returns Boolean type. */
    public object BooleanType : TypeRule("Boolean", { booleanType })
}
