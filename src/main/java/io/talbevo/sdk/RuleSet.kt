/*
 * Named, owned interface that exposes an ordered list of rules.
 */
package io.talbevo.sdk

public interface RuleSet : Named, Owned {
    public val rules: List<Rule>
}
