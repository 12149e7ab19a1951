package io.talbevo.sdk

import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.Tracer

/**
 * Hands each trace to the tracer that TalbevoSDK.init installed.
 */
class TracingExecutor {
    var tracer: Tracer = DefaultTracer

    fun trace(trace: Trace) {
        tracer.trace(trace)
    }

    companion object {
        /**
         * Used when the host app gives no tracer: each trace goes to the SDK's log.
         */
        @JvmField
        val DefaultTracer = Tracer { Logger.log("TalbevoTrace", it.toString()) }

        @JvmField
        var instance = TracingExecutor()

        @JvmStatic
        fun getInstance() = instance
    }
}
