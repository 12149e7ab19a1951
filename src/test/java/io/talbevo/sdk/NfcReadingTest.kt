/*
 * Drives NFCActivity under Robolectric with NFC switched on, and checks what the screen shows and
 * the result code it finishes with. start() starts a backend for "session-1", initialises the SDK,
 * stores the session id and enables NFC at three levels; individual tests switch off one or more
 * of these. open() launches the activity with a passport document, the reading configuration and
 * MRZ data taken from a TestPassport. chip() builds a StandInPassportChip from the same passport,
 * so a read succeeds unless a test overrides the number, the SOD or loseAfter. A result code of 1
 * is what the skip and continue paths produce.
 */
package io.talbevo.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.widget.Button
import io.talbevo.backend.StandInBackend
import io.talbevo.chip.StandInPassportChip
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.builder.ReadingConfigurationBuilder
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.reader.passport.view.NFCActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class NfcReadingTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend
    /**
     * One passport per test instance feeds both the intent data and every chip, so they agree by
     * default.
     */
    private val passport = TestPassport()

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        TalbevoSDK.init(context)
        PreferenceStore(context).putString("key_session_id", "session-1")
        // The package feature, the hardware flag and the enabled adapter are all set here.
        // noAdapterSkipsTheReading and nfcSwitchedOffOffersSkipOrQuit undo parts of this.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
    }

    @After
    fun stop() = backend.stop()

    /**
     * With forced reading, the skip path becomes a quit path. timeout is passed on unchanged;
     * forcedReadingTimesOutWithADialog treats 5 as seconds.
     */
    private fun open(forced: Boolean = false, timeout: Int = 0): ActivityController<NFCActivity> {
        val reading = ReadingConfigurationBuilder().forceReading(forced).forceReadingTimeout(timeout).build()
        val document = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading(reading).build()
        val data = hashMapOf("documentNumber" to passport.number, "dateOfBirth" to passport.birth, "dateOfExpiry" to passport.expiry)
        // The cast selects the Parcelable overload of putExtra.
        val intent = Intent(context, NFCActivity::class.java).putExtra("key_document", document as android.os.Parcelable).putExtra("data", data)
            .putExtra("key_token", "Bearer test-token")
        // setup() runs the activity through create, start and resume before any tap.
        return Robolectric.buildActivity(NFCActivity::class.java, intent).setup()
    }

    /**
     * loseAfter defaults to -1. The test with 4 expects the chip to be lost partway through, which
     * ShadowPassportIsoDep reports as a TagLostException.
     */
    private fun chip(number: String = passport.number, sod: ByteArray = passport.sod(), loseAfter: Int = -1) =
        StandInPassportChip(number, passport.birth, passport.expiry, mapOf(0x0101 to passport.dg1, 0x0102 to passport.dg2, 0x011D to sod), loseAfter)


    private fun NFCActivity.resultCode() = shadowOf(this).resultCode

    @Test
    fun aTappedPassportIsReadCheckedByTheBackendAndReturned() {
        val controller = open()
        val activity = controller.get()

        controller.tap(chip())
        waitFor { activity.binding.doneView.visibility == View.VISIBLE }
        // Advances the main looper clock by 2.5 s so delayed work has run before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, activity.resultCode())
    }

    @Test
    fun wrongMrzValuesShowTheMismatchDialogAndSkip() {
        val controller = open()
        // "X0000000" differs from the documentNumber in the intent, so the chip's MRZ values
        // disagree with what the screen was given.
        controller.tap(chip(number = "X0000000"))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnContinue).performClick()

        assertEquals(1, controller.get().resultCode())
    }

    @Test
    fun aLostChipShowsTheErrorBannerAndASecondTapReads() {
        val controller = open()
        val activity = controller.get()
        controller.tap(chip(loseAfter = 4))
        waitFor { activity.binding.errorView.visibility == View.VISIBLE }
        // After the same 2.5 s the banner is expected to hide again; the second tap, with a chip
        // that is not lost, then reads to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals(View.GONE, activity.binding.errorView.visibility)

        controller.tap(chip())
        waitFor { activity.binding.doneView.visibility == View.VISIBLE }
    }

    @Test
    fun dataTheBackendRefusesShowsTheReadError() {
        val controller = open()
        // The chip reads correctly, but its SOD was built from another passport's dg1, so the
        // backend refuses the upload.
        controller.tap(chip(sod = passport.sod(dg1Hashed = TestPassport(number = "X1").dg1)))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.uq_read_passport_error_title), dialog.findViewById<android.widget.TextView>(R.id.title).text)
        dialog.findViewById<Button>(R.id.btnContinue).performClick()
        assertEquals(1, controller.get().resultCode())
    }

    @Test
    fun nfcSwitchedOffOffersSkipOrQuit() {
        // The adapter is off before the activity opens, so the dialog is already up after open().
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false)
        val skippable = open().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, skippable.resultCode())

        val forced = open(forced = true).get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // In forced mode the negative button reads "quit" and ends with NFC_MANDATORY instead of
        // the skip result 1.
        assertEquals(context.getString(R.string.uq_quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NFCActivity.NFC_MANDATORY, forced.resultCode())
        assertTrue(forced.isFinishing)
    }

    @Test
    fun forcedReadingTimesOutWithADialog() {
        val activity = open(forced = true, timeout = 5).get()
        assertEquals(View.GONE, activity.binding.toolbar.btnRight.visibility)

        // Advances the clock by exactly the configured 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        assertEquals(View.VISIBLE, activity.binding.toolbar.btnRight.visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theHelpShowsFourNumberedPagesAndBackClosesIt() {
        val activity = open().get()
        activity.binding.helpLayout.btnHelp.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(context.getString(R.string.uq_page_number, 1, 4), pager.findViewById<android.widget.TextView>(R.id.page_number).text.toString())
        // Back is expected to close the help page rather than the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("help_fragment"))
    }

    @Test
    fun noAdapterSkipsTheReading() {
        // Both the hardware and the package feature are removed, so opening alone skips the
        // reading.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        val activity = open().get()
        assertEquals(1, activity.resultCode())
        assertTrue(activity.isFinishing)
    }
}
