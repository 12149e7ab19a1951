/*
 * Holds helpers that other tests use and checks SDK start-up. resetSdk clears the static flag and
 * loader state so init behaves as on first use, and awaitModels spins the main looper until
 * ScannerExecutorHelper.state leaves LOADING. RecordingTracer collects traces so a test can
 * compare them. The tests cover the first init and its trace, tracer replacement on repeat init, a
 * model-caching failure, locale and FLAG_SECURE on SDK activities, and how BaseActivity.onResult
 * finishes.
 */
package io.talbevo.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import io.talbevo.sdk.core.FaceSessionActivity
import io.talbevo.sdk.core.TalbevoBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.Tracer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Puts the SDK back in the state of a process that has not called init.
 */
fun resetSdk() {
    // The field is static, so the receiver is null. This depends on the exact field name
    // isSDKInitialized.
    TalbevoSDK::class.java.getDeclaredField("isSDKInitialized").apply { isAccessible = true }.setBoolean(null, false)
    ScannerExecutorHelper.state = ScannerExecutorHelper.LoaderState.LOADING
    // A leftover listener from another test would otherwise keep receiving state changes.
    ScannerExecutorHelper.listener = null
}

/**
 * Runs the main looper until the scanner models have loaded or failed.
 */
fun awaitModels() {
    // Up to 400 rounds of idle plus 25 ms sleep, which is about 10 s of waiting. If the state
    // never leaves LOADING, the function returns without failing, and the caller's assertions
    // decide.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ScannerExecutorHelper.state != ScannerExecutorHelper.LoaderState.LOADING) {
            // The extra 50 ms and a final idle let callbacks posted by the loader run before the
            // caller checks.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
        Thread.sleep(25)
    }
}

class RecordingTracer : Tracer {
    val traces = mutableListOf<Trace>()

    override fun trace(trace: Trace) {
        traces.add(trace)
    }
}

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun initLoadsTheModelsAndTracesThroughTheGivenTracer() {
        // Resets first so that this init is a first init. The locale "de" set before it is
        // expected to be cleared by init from talbevo_preferences.
        resetSdk()
        TalbevoSDK.setLocale(context, "de")
        val tracer = RecordingTracer()

        TalbevoSDK.init(context, tracer)
        awaitModels()

        assertEquals(ScannerExecutorHelper.LoaderState.DONE, ScannerExecutorHelper.state)
        // The timestamp is copied from the recorded trace, so only the other fields are compared.
        assertEquals(Trace("", TraceCategory.SDK, TraceEvent.INIT, TraceStatus.SUCCESS, timestamp = tracer.traces[0].timestamp), tracer.traces[0])
        assertTrue(CoreInitializer.eyesMouthDetector.interpreter.model.capacity() > 0)
        assertNull(context.getSharedPreferences("talbevo_preferences", 0).getString("key_locale", null))
        assertEquals("2.2.0.PATCH2", TalbevoSDK.getSDKVersion())
    }

    @Test
    fun aRepeatInitSwapsTheTracerOnlyWhenOneIsGiven() {
        // There is no resetSdk here, so these are repeat inits. Without a tracer the same
        // TracingExecutor instance is kept.
        TalbevoSDK.init(context)
        val first = TracingExecutor.instance
        TalbevoSDK.init(context)
        assertSame(first, TracingExecutor.instance)

        val tracer = RecordingTracer()
        TalbevoSDK.init(context, tracer)
        assertSame(tracer, TracingExecutor.instance.tracer)
    }

    @Test
    fun modelLoadingEndsInErrorWhenAModelCannotBeCached() {
        // A plain file where the cache folder should be, so writing a model under it fails with an
        // IOException.
        val unwritable = File(context.cacheDir, "not-a-folder").apply { writeText("") }
        val states = mutableListOf<ScannerExecutorHelper.LoaderState>()
        // Starting from LOADING makes awaitModels wait for the loader, and lets the listener see
        // only the change to ERROR.
        ScannerExecutorHelper.state = ScannerExecutorHelper.LoaderState.LOADING
        ScannerExecutorHelper.listener = object : ScannerListener {
            override fun onStatusChanged(status: ScannerExecutorHelper.LoaderState, throwable: Throwable?) {
                states.add(status)
            }
        }

        // The constructor itself starts loading; this object's getCacheDir returns the file above.
        ScannerExecutorHelper(object : ContextWrapper(context) {
            override fun getCacheDir() = unwritable
        })
        awaitModels()

        assertEquals(listOf(ScannerExecutorHelper.LoaderState.ERROR), states)
        assertTrue(ScannerExecutorHelper.initError is java.io.IOException)
        // Clears the listener so later tests do not report into this list.
        ScannerExecutorHelper.listener = null
    }

    @Test
    fun sdkActivitiesUseTheStoredLocaleAndASecureWindow() {
        TalbevoSDK.init(context)
        TalbevoSDK.setLocale(context, "fr")
        // enableRootedDeviceUsage lets the activity be created in the Robolectric environment.
        val intent = TalbevoBuilder.FaceSession().setToken("t").setSessionId("s").enableRootedDeviceUsage().build(context)

        val activity = Robolectric.buildActivity(FaceSessionActivity::class.java, intent).create().get()

        assertEquals("fr", activity.resources.configuration.locales[0].language)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        // Restores English so later tests do not run in French.
        TalbevoSDK.setLocale(context, "en")
    }

    @Test
    fun aFailedResultFinishesWithTheErrorCode() {
        TalbevoSDK.init(context)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).create().get()

        // A success result leaves the activity open whatever code it carries.
        activity.onResult(true, ErrorResponseCode.UNEXPECTED_ERROR, null)
        assertFalse(activity.isFinishing)
        activity.onResult(false, ErrorResponseCode.SESSION_EXPIRED, "gone")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(ErrorResponseCode.SESSION_EXPIRED, shadowOf(activity).resultIntent.getSerializableExtra("key_error"))
        assertEquals("gone", shadowOf(activity).resultIntent.getStringExtra("key_error_message"))
    }
}
