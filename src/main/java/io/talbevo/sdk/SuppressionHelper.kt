/*
 * Exposes BaseSuppressionHelper.addSuppressed as a static method, so Java callers can reach it on
 * this class.
 */
package io.talbevo.sdk

class SuppressionHelper : BaseSuppressionHelper() {
    companion object {
        @JvmStatic
        fun addSuppressed(target: Throwable,
                          exception: Throwable) = BaseSuppressionHelper.addSuppressed(target, exception)
    }
}
