/*
 * Searches for a supertype from the type's lower bound in LowerBound mode, with a fresh classic
 * checker context.
 */
package io.talbevo.sdk

public object SubtypeChecker {
    public fun isSubtype(type: Type): Boolean {
        return SupertypeSearch.hasSupertype(
            ClassicTypeSystem.newCheckerContext(false, true),
            lowerBound(type),
            CheckerState.SupertypeMode.LowerBound
        )
    }
}
