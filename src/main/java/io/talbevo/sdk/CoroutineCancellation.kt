/*
 * Cancellation exception that records the Job it came from and an optional cause. Stack traces and
 * copies exist only when StackTraceMode.isEnabled is true. Otherwise the trace is emptied and
 * createCopy returns null.
 */
package io.talbevo.sdk

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CopyableThrowable
import kotlinx.coroutines.Job

/**
 * Cancellation exception that carries the cancelled job.
 */
public class CoroutineCancellation internal constructor(

    message: String,
    cause: Throwable?,

    /**
     * A reference to the coroutine's job.
     */
    @JvmField
    public val job: Job
) : CancellationException(message), CopyableThrowable<CoroutineCancellation> {
    init {
        // initCause is needed because the superclass is built with the message alone. A null cause
        // leaves the cause unset.
        if (cause != null) initCause(cause)
    }

    override fun createCopy(): CoroutineCancellation? {
        return if (StackTraceMode.isEnabled) {
            // The copy names this instance as its cause, so the original trace stays reachable.
            CoroutineCancellation(message!!, this, job)
        } else null
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is CoroutineCancellation && other.message == message && other.job == job && other.cause == cause
    }

    override fun fillInStackTrace(): Throwable {
        return if (StackTraceMode.isEnabled) {
            super.fillInStackTrace()
        } else {
            // Keep no stack trace outside of the stack trace mode
            setStackTrace(emptyArray())
            this
        }
    }

    override fun hashCode(): Int {
        // Uses the same message, job and cause as equals, so equal instances hash alike. message!!
        // relies on the constructor's non-null message.
        var result = message!!.hashCode()
        result = 31 * result + job.hashCode()
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return super.toString() + "; job=" + job
    }
}
