/*
 * Starts a suspendable block with a receiver and a completion, or runs a block inside a coroutine
 * and turns its immediate result into a completion state.
 */
package io.talbevo.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

public fun <R, T> (Function2<R, Continuation<T>, Any?>).startCoroutine(
        receiver: R, completion: Continuation<T>
) {
    // The block receives the wrapped completion, and every outcome below resumes this same
    // wrapper.
    val wrapReceiver = completion.wrapForResume()
    val result = try {
        val context = completion.context
        // The completion's thread context is installed for the call and restored in finally, even
        // when the block throws.
        val oldContextValue = updateThreadContext(context, null)
        try {
            this.invoke(receiver, wrapReceiver)
        } finally {
            restoreThreadContext(context, oldContextValue)
        }
    } catch (e: Throwable) {
        wrapReceiver.resumeWithException(e)
        return
    }
    // A thrown exception resumes the wrapper with failure, and a returned value resumes it at
    // once; a suspended block resumes it later by itself.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        wrapReceiver.resume(result as T)
    }
}

public fun <T, R> Coroutine<T>.runInScope(
        receiver: R, block: Function2<R, Continuation<T>, Any?>
): Any? {
    val result = try {
        block.invoke(receiver, this)
    } catch (t: Throwable) {
        CompletedExceptionally(t)
    }

    // a suspended block finishes later through the continuation
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompleting(result)
    // still waiting for children, so the caller has to suspend
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED

    // process exception
    if (state is CompletedExceptionally) {
        val exception = state.cause
        val uCont = this.uCont
        // The stack trace is recovered through the continuation only when StackTraceMode is
        // enabled and the continuation is a stack frame; otherwise the cause is thrown as is.
        throw if (StackTraceMode.isEnabled && uCont is CoroutineStackFrame)
            exception.recoverStackTrace(uCont) else exception
    }
    return state.unboxState()
}
