package io.talbevo.sdk

import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.Tracer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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
         * Used when the host app gives no tracer: each trace is posted to the backend.
         */
        @JvmField
        val DefaultTracer = Tracer { trace ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    ApiClient(TalbevoSDK.appContainer.apiProvider)
                        .request("api/v2/event/trace", ApiClient.Method.POST, emptyMap(), trace, Unit::class.java)
                } catch (e: Exception) {
                    Logger.debug("TracingExecutor", e)
                }
            }
        }

        @JvmField
        var instance = TracingExecutor()
    }
}
