/*
 * Holds the SDK's process-wide state. init creates the AppContainer, installs the tracer on
 * TracingExecutor, clears the stored locale and starts the scanner and face modules, and every
 * builder's build refuses to run until init has been called. Only the first init does the full
 * setup; later calls just replace the container and, if a tracer is given, the executor.
 */
package io.talbevo.sdk.core

import android.content.Context
import io.talbevo.sdk.AppContainer
import io.talbevo.sdk.Logger
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.core.analytics.Tracer
import io.talbevo.sdk.face.tech5.FacialRecognitionInitializer
import io.talbevo.sdk.scanner.ScannerInitializer

object TalbevoSDK {

    /**
     * Reassigned on every init call, including repeat calls.
     */
    internal lateinit var appContainer: AppContainer
        private set

    /**
     * Set to true before the module initializers run, so it stays true even if all of them fail.
     */
    private var isSDKInitialized: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, tracer: Tracer? = null) {
        appContainer = AppContainer(context)
        if (isSDKInitialized) {
            if (tracer != null) {
                val executor = TracingExecutor()
                executor.tracer = tracer
                TracingExecutor.instance = executor
            }
            return
        }

        isSDKInitialized = true
        if (tracer != null) {
            val executor = TracingExecutor()
            executor.tracer = tracer
            TracingExecutor.instance = executor
        } else {
            val executor = TracingExecutor()
            executor.tracer = TracingExecutor.DefaultTracer
            TracingExecutor.instance = executor
        }
        // Clearing happens only on the first init, so a locale set before it is lost while later
        // setLocale calls are kept.
        context.getSharedPreferences("talbevo_preferences", Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_LOCALE)
            .apply()

        Logger.log(message = "Init sdk called")
        // Each initializer has its own try, so one failure is logged and the others still run.
        try {
            val declaredConstructor =
                ScannerInitializer::class.java.getConstructor(
                    Context::class.java
                )
            declaredConstructor.newInstance(context)
        } catch (e: Exception) {
            Logger.error("TalbevoSDK", e)
        }
        try {
            // Loaded by name, so if the class is absent the exception is caught and logged below.
            val declaredConstructor =
                Class.forName("io.talbevo.sdk.face.bioid.FacialRecognitionInitializer")
                    .getConstructor(Context::class.java)
            declaredConstructor.newInstance(context)
        } catch (e: Exception) {
            Logger.error("TalbevoSDK", e)
        }
        try {
            val declaredConstructor =
                FacialRecognitionInitializer::class.java.getConstructor(
                    Context::class.java
                )
            declaredConstructor.newInstance(context)
        } catch (e: Exception) {
            Logger.error("TalbevoSDK", e)
        }
    }

    @JvmStatic
    fun getSDKVersion(): String {
        return "2.2.0.PATCH2"
    }

    @JvmStatic
    fun setLocale(context: Context, locale: String) {
        // Writes the same preferences file and key that the first init clears.
        context.getSharedPreferences("talbevo_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOCALE, locale)
            .apply()
    }

    internal fun isSDKInitialized(): Boolean {
        return this.isSDKInitialized
    }
}
