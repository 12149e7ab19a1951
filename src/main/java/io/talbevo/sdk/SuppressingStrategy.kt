/*
 * Attaches one throwable to another as suppressed. On Android API 19 or later it calls
 * Throwable.addSuppressed directly; otherwise it falls back to the parent strategy.
 */
package io.talbevo.sdk

internal open class SuppressingStrategy internal constructor() : PlatformSuppressingStrategy() {

    private fun isAtLeast(version: Int): Boolean {
        val sdkInt = BuildVersion.sdkInt
        // A null level, as when the Build class cannot be read or gives no positive value, counts
        // as new enough.
        return sdkInt == null || sdkInt >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object BuildVersion {

        @JvmField
        val sdkInt: Int? = run {
            try {
                val f = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                (f.get(null) as? Int)?.takeIf { it > 0 }
            } catch (e: Throwable) {
                null
            }
        }
    }
}
