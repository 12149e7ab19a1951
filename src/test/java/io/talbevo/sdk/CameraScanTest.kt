/*
 * Runs ScannerActivity against camera frames built in the test: each frame is a JPEG of a document
 * page fed in through scanWithCamera, and the test waits until a condition on the screen holds.
 * Setup starts the backend for session-1, resets and initialises the SDK, waits for the models and
 * stores the same session id. The tests cover a page reviewed before continuing, refusals for an
 * expired or a wrong document, image-quality messages, and a two-sided ID whose claims are merged.
 */
package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import io.talbevo.backend.StandInBackend
import io.talbevo.camera.StandInCamera
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        resetSdk()
        TalbevoSDK.init(context)
        awaitModels()
        // The session id stored here is the same one the backend was started with.
        PreferenceStore(context).putString("key_session_id", "session-1")
        // Any camera binding left from an earlier test is cleared before camera permission is
        // granted.
        StandInCamera.unbindAll()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Opens the scanner for one document type with the help page disabled, and feeds frames until
     * done returns true.
     */
    private fun scan(type: DocumentType, frames: List<ByteArray>, done: (ScannerActivity) -> Boolean): ScannerActivity {
        val document = DocumentBuilder(context).setDocumentType(type).disableHelpPage().build()
        return scanWithCamera(
            Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable).putExtra("key_token", "Bearer test-token"),
            frames, done
        )
    }

    /**
     * A passport front page that the tests expecting an accepted scan, or a wrong-document
     * refusal, reuse.
     */
    private val passportPage = cardFrame(IdDocumentType.PASSPORT_FRONT.modelIndex, "documentNumber=P1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01", true)

    /**
     * Returns a dialog only while it is still on screen, so a dismissed dialog never satisfies a
     * wait condition.
     */
    private fun shownDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun aReviewedCaptureGoesOnWhenContinued() {
        // backSide = false turns on review for the front side only, so the single passport page
        // stops on the review screen.
        val document = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).disableHelpPage().enableScanReview(backSide = false).build()
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
            .putExtra("key_token", "Bearer test-token")
        // The review screen is recognised by its rescan button being shown.
        val review = { scanner: ScannerActivity -> scanner.findViewById<android.view.View>(R.id.btnRescan)?.isShown == true }

        val scanner = scanWithCamera(intent, listOf(passportPage), review)
        // Continue accepts the reviewed capture; the scanner then finishes with the page's claims
        // as its result.
        scanner.findViewById<android.view.View>(R.id.btnContinue).performClick()
        waitFor { scanner.isFinishing }

        @Suppress("UNCHECKED_CAST")
        assertEquals("P1", (shadowOf(scanner).resultIntent.getSerializableExtra("data") as Map<String, Any?>)["documentNumber"])
    }

    @Test
    fun anExpiredDocumentReturnsToTheCameraWithTheAlert() {
        // The same page as passportPage except for an expiry date that has already passed.
        val passport = cardFrame(IdDocumentType.PASSPORT_FRONT.modelIndex, "documentNumber=P1;dateOfBirth=1990-04-02;dateOfExpiry=2020-01-01", true)

        // The wait ends when an alert with a continue button appears; its title and description
        // must then name the expired document.
        scan(DocumentType.PASSPORT, listOf(passport)) { shownDialog()?.findViewById<android.view.View>(R.id.btnContinue) != null }

        val alert = shownDialog()!!
        assertEquals(context.getString(R.string.uq_error_scan_document_expired), alert.findViewById<android.widget.TextView>(R.id.title).text.toString())
        assertEquals(context.getString(R.string.uq_scan_error_expired), alert.findViewById<android.widget.TextView>(R.id.description).text.toString())
    }

    @Test
    fun anotherDocumentIsRefusedWithAMessage() {
        // The expected text formats the front-side label and the UAE ID description into the
        // wrong-document message.
        val expected = context.getString(
            R.string.uq_scan_wrong_document, context.getString(R.string.uq_scan_side_front), context.getString(R.string.uq_uae_id_description)
        )

        // Until an AlertDialog is showing, return@scan false keeps the wait going instead of
        // failing on a null.
        scan(DocumentType.UAE_ID, listOf(passportPage)) { shadowOf(shownDialog() as? android.app.AlertDialog ?: return@scan false).message == expected }
    }

    /**
     * Decodes the JPEG and lets change draw on it. If change returns a new image, that image is
     * used; otherwise the drawn-on original is kept. The result is encoded back to JPEG after the
     * graphics context is disposed.
     */
    private fun ByteArray.edited(change: java.awt.Graphics2D.(java.awt.image.BufferedImage) -> java.awt.image.BufferedImage?): ByteArray {
        val picture = javax.imageio.ImageIO.read(inputStream())
        val graphics = picture.createGraphics()
        val result = graphics.change(picture) ?: picture
        graphics.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(result, "jpg", it) }.toByteArray()
    }

    @Test
    fun poorFramesShowWhatIsWrong() {
        // Each edit maps to the message the scanner must show for it: a dark fill over most of the
        // card, light fills over two areas including the photo, a white patch for glare, and a 15
        // by 15 box blur.
        val frames = mapOf(
            // Only the card's edge catches the light.
            R.string.uq_scan_dark_image_detected to passportPage.edited { color = java.awt.Color(40, 40, 40); fillRect(112, 122, 576, 356); null },
            // Neither the photo nor anything of its tones is seen.
            R.string.uq_scan_face_detection_issue to passportPage.edited { color = java.awt.Color(230, 230, 230); fillRect(100, 110, 600, 40); fillRect(130, 180, 130, 160); null },
            R.string.uq_scan_glare_detected to passportPage.edited { color = java.awt.Color.WHITE; fillRect(130, 360, 160, 120); null },
            R.string.uq_scan_blur_image_detected to passportPage.edited {
                // Each of the 225 weights is 1/225, so they sum to 1 and every pixel becomes the
                // average of its neighbourhood. The new image that filter returns is what edited
                // encodes.
                java.awt.image.ConvolveOp(java.awt.image.Kernel(15, 15, FloatArray(225) { 1f / 225 })).filter(it, null)
            }
        )
        // Each frame gets its own scan, and that scan's wait ends when the AlertDialog shows the
        // message expected for the frame.
        frames.forEach { (message, frame) ->
            scan(DocumentType.PASSPORT, listOf(frame)) { shadowOf(shownDialog() as? android.app.AlertDialog ?: return@scan false).message == context.getString(message) }
        }
    }

    @Test
    fun bothSidesOfAnIdAreCapturedAndTheBackendsClaimsReturned() {
        val document = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).disableHelpPage().build()
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
            .putExtra("key_token", "Bearer test-token")
        // The front carries the dates and the back adds a claim the front lacks, so the result can
        // show that both sides were merged.
        val front = cardFrame(IdDocumentType.UAE_ID_FRONT.modelIndex, "documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01", true)
        val back = cardFrame(IdDocumentType.UAE_ID_BACK.modelIndex, "documentNumber=784-1;employer=Acme", false)

        // Both frames are fed in order, front then back.
        val scanner = scanWithCamera(intent, listOf(front, back))

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        @Suppress("UNCHECKED_CAST")
        val claims = shadowOf(scanner).resultIntent.getSerializableExtra("data") as Map<String, Any?>
        assertEquals("784-1", claims["documentNumber"])
        assertEquals("Acme", claims["employer"])
        // The returned claims carry no faceImage entry.
        assertFalse("faceImage" in claims)
    }
}
