/*
 * Settles one decision per instance across threads. apply proposes a decision only while none is
 * recorded, and decide stores the first value by compare-and-set. Every caller then gets that
 * stored value, which is passed to onDecided and returned.
 */
package io.talbevo.sdk

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

public abstract class Consensus<T> : ComparableNode() {
    @Volatile
    private var _consensus: Any? = NO_DECISION

    public abstract fun proposeDecision(affected: T): Any?
    public abstract fun onDecided(affected: T, failure: Any?)

    override val key: Consensus<*>
        get() = this

    override fun apply(affected: Any?): Any? {
        var proposal = _consensus
        if (proposal === NO_DECISION) {
            proposal = decide(proposeDecision(affected as T))
        }
        onDecided(affected as T, proposal)
        return proposal
    }

    /**
     * If another thread wins the compare-and-set first, its value is returned instead, so all
     * callers end up with the same decision.
     */
    public fun decide(decision: Any?): Any? {
        if (assertionsEnabled && decision === NO_DECISION) throw AssertionError() // the marker is not a valid decision
        val current = _consensus
        if (current !== NO_DECISION) return current // already decided
        return if (consensusUpdater.compareAndSet(this, NO_DECISION, decision)) decision else _consensus
    }

    public open fun getDefaultTime(): Long = 0L

    private companion object {
        private val consensusUpdater =
            AtomicReferenceFieldUpdater.newUpdater(Consensus::class.java, Any::class.java, "_consensus")
    }
}
