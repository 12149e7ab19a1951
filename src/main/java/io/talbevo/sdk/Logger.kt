/*
 * Forwards messages to android.util.Log at info, debug, warn and error level; info and error fall
 * back to the TalbevoSDK tag when the caller names none.
 */
package io.talbevo.sdk

import android.util.Log

/**
 * The SDK's log, written to Logcat under the caller's tag.
 */
object Logger {
    private const val TAG = "TalbevoSDK"

    @JvmStatic
    fun log(tag: String = TAG, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, throwable: Throwable) {
        Log.d(tag, throwable.message, throwable)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String = TAG, throwable: Throwable, message: String? = throwable.message) {
        Log.e(tag, message, throwable)
    }
}
