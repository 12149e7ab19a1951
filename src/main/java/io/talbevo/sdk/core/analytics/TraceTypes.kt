package io.talbevo.sdk.core.analytics

enum class TraceCategory { SDK, ENROLLMENT, ACCOUNT_RECOVERY, FACE_SESSION }

enum class TraceEvent { INIT, VIEW, START, COMPLETE, FINISH }

enum class TracePage { FACE, SCAN, READ }

enum class TraceStatus { SUCCESS, FAILURE }

/**
 * Receives every trace the SDK sends; a host app hands its own to TalbevoSDK.init.
 */
fun interface Tracer {
    fun trace(trace: Trace)
}
