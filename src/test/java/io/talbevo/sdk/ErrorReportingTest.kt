/*
 * Robolectric tests that check failures inside the SDK end up as records on the StandInBackend.
 * Before each test a backend is started for "session-1" and the same id is saved in
 * PreferenceStore; after each test the backend is stopped. Each test drives the SDK into a failure
 * through its public entry points, such as init, the scanner screen or the NFC reader screen, then
 * polls the backend's traces or errorEvents with waitFor until the expected record appears.
 */
package io.talbevo.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import io.talbevo.backend.StandInBackend
import io.talbevo.chip.StandInPassportChip
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.reader.passport.view.NFCActivity
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.io.IOException
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {
    /**
     * One Robolectric application context is shared by the backend, the preference store, the SDK
     * init and every activity intent in this class.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        // Stored under "key_session_id" with the same value the backend was started with, so the
        // session id the SDK reads matches the one the backend was set up for.
        PreferenceStore(context).putString("key_session_id", "session-1")
    }

    @After
    fun stop() = backend.stop()


    @Test
    fun withoutAHostTracerTracesGoToTheBackend() {
        // The SDK is reset and given a fresh TracingExecutor before init, so the INIT trace has to
        // come from this init call and reach the backend's traces list.
        resetSdk()
        TracingExecutor.instance = TracingExecutor()
        TalbevoSDK.init(context)

        waitFor { backend.traces.any { it["event"] == "INIT" } }
    }

    @Test
    fun aModelLoadingFailureIsReportedAndCancelsTheScan() {
        TalbevoSDK.init(context)
        // The loader state is overridden only after awaitModels returns, so the forced ERROR state
        // is what ScannerActivity sees when it starts.
        awaitModels()
        ScannerExecutorHelper.state = ScannerExecutorHelper.LoaderState.ERROR
        ScannerExecutorHelper.initError = IOException("model missing")
        val document = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).disableHelpPage().build()
        // The document goes in as a Parcelable under "key_document", with a bearer token, matching
        // how the scanner screen is started by the SDK.
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
            .putExtra("key_token", "Bearer test-token")

        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()

        // A model failure must show up three ways: a cancelled result, the generic error toast and
        // an error event with message "Model loading failed".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).resultCode)
        assertEquals(context.getString(R.string.uq_error_something_wrong), ShadowToast.getTextOfLatestToast())
        waitFor { backend.errorEvents.any { it["errorMessage"] == "Model loading failed" } }
        // ScannerExecutorHelper.state is static, so it is put back to LOADING to keep later tests
        // from starting with the forced error.
        ScannerExecutorHelper.state = ScannerExecutorHelper.LoaderState.LOADING
    }

    @Test
    fun aChipThatFailsAReadIsReported() {
        TalbevoSDK.init(context)
        // The NFC feature flag, adapter hardware and enabled state are all set, so NFCActivity
        // finds a usable adapter.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        val passport = TestPassport()
        val document = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading().build()
        // The chip's access fields come from the same TestPassport that builds the chip, so key
        // data and chip contents agree.
        val data = hashMapOf("documentNumber" to passport.number, "dateOfBirth" to passport.birth, "dateOfExpiry" to passport.expiry)
        val controller = Robolectric.buildActivity(
            NFCActivity::class.java,
            Intent(context, NFCActivity::class.java).putExtra("key_document", document as android.os.Parcelable).putExtra("data", data)
                .putExtra("key_token", "Bearer test-token")
        ).setup()

        // The chip is given a single entry, keyed 0x0101, holding passport.dg1.
        controller.tap(StandInPassportChip(passport.number, passport.birth, passport.expiry, mapOf(0x0101 to passport.dg1)))

        waitFor { backend.errorEvents.any { it["errorMessage"] == "Passport reader: error while fetching nfc data" } }
    }
}
