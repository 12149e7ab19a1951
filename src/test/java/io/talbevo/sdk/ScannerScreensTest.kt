/*
 * Checks ScannerActivity's help, permission and camera navigation, the help page fragments, and
 * the cutout inset of ScanAreaImageView under Robolectric. start() starts a backend, clears SDK
 * state, calls init and waits for the scanner models, so every screen opens after loading has
 * finished. scanner() launches the activity with a document of the given type, or an empty
 * Document for null, and runs pending main-looper work. destination() reads the current navigation
 * destination to follow the flow.
 */
package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.scanner.view.ScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScannerScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private lateinit var backend: io.talbevo.backend.StandInBackend

    @Before
    fun start() {
        // The backend is started with no session.
        backend = startBackend(context)
        // Clears the SDK state first so that init below runs its full start-up and model loading
        // again.
        resetSdk()
        TalbevoSDK.init(context)
        awaitModels()
    }

    @org.junit.After
    fun stop() = backend.stop()

    /**
     * Runs pending main-looper work without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scanner(type: DocumentType? = DocumentType.PASSPORT): ScannerActivity {
        // A null type gives a bare Document() instead of going through DocumentBuilder. The help
        // title then uses the generic ID description.
        val document = type?.let { DocumentBuilder(context).setDocumentType(it).build() } ?: Document()
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
        return Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun ScannerActivity.destination() = Navigation.findNavController(this, R.id.container).currentDestination!!.id

    @Test
    fun theHelpPageLeadsThroughThePermissionToTheCamera() {
        // The permission is granted before the activity opens, so the scan button goes straight to
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = scanner()

        assertEquals(R.id.scanner_help_fragment, activity.destination())
        assertEquals(
            context.getString(R.string.uq_scan_help_page_title, context.getString(R.string.uq_passport_description)),
            activity.findViewById<TextView>(R.id.title).text.toString()
        )
        activity.findViewById<View>(R.id.scanButton).performClick()
        idle()

        assertEquals(R.id.camera_fragment, activity.destination())

        assertEquals(
            context.getString(R.string.uq_scan_help_page_title, context.getString(R.string.uq_generic_id_description)),
            scanner(type = null).findViewById<TextView>(R.id.title).text.toString()
        )
    }

    @Test
    fun theScanAreaKeepsClearOfANotch() {
        val view = io.talbevo.sdk.scanner.view.custom.ScanAreaImageView(context, null)
        // The cutout is the 90-pixel strip at x 990–1080 on the right edge. The right inset of 90
        // is what the view is expected to keep clear.
        val notch = android.view.DisplayCutout(android.graphics.Insets.of(0, 0, 90, 0), null, null, android.graphics.Rect(990, 600, 1080, 900), null)
        view.dispatchApplyWindowInsets(android.view.WindowInsets.Builder().setDisplayCutout(notch).build())

        // Reads the private field cutoutInset by reflection, so renaming that field breaks the
        // test.
        assertEquals(90, view.javaClass.getDeclaredField("cutoutInset").apply { isAccessible = true }.getInt(view))
    }

    @Test
    fun aDeniedCameraPermissionCancelsTheScan() {
        // No permission is granted here, so the scan button triggers a request that the test then
        // answers.
        val activity = scanner()
        activity.findViewById<View>(R.id.scanButton).performClick()
        idle()
        val permission = shadowOf(activity).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED. The request code and permissions are passed back
        // as requested.
        activity.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, intArrayOf(-1))
        idle()

        assertEquals(context.getString(R.string.uq_error_permission_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun backOnTheHelpPageAsksBeforeQuitting() {
        val activity = scanner()
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun helpPagesShowWhatTheirCallerGives() {
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // The arguments are set and updatePageProgress(2, 4) is called before the fragment is
        // attached. The test expects the page label "2 of 4" to appear once the view exists.
        val counted = io.talbevo.sdk.core.view.help.HelpInfoTextFragment().apply {
            arguments = android.os.Bundle().apply { putInt("title", R.string.uq_scan_button); putString("description_string", "Hold it flat") }
            updatePageProgress(2, 4)
        }
        val plain = io.talbevo.sdk.core.view.help.HelpFragment().apply {
            arguments = android.os.Bundle().apply { putString("title_string", "Help"); putString("description_string", "Tap the chip") }
        }
        // commitNow attaches both fragments synchronously, so requireView() works straight away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, counted).add(android.R.id.content, plain).commitNow()

        val texts = { page: androidx.fragment.app.Fragment -> listOf(R.id.title, R.id.description, R.id.page_number).map { page.requireView().findViewById<TextView>(it) } }
        assertEquals(listOf(context.getString(R.string.uq_scan_button), "Hold it flat", "2 of 4"), texts(counted).map { it.text.toString() })
        assertEquals(listOf("Help", "Tap the chip"), texts(plain).take(2).map { it.text.toString() })
        // A HelpFragment given no progress hides its page number.
        assertEquals(View.GONE, texts(plain)[2].visibility)
    }
}
