/*
 * Device and screen helpers used around the verification steps: a root check, a toast, a
 * permission list, dp conversion, frame-to-image conversion, result delivery through
 * ScreenResultListener, and listeners that add FLAG_SECURE or hold NFC reader mode. The register
 * and unregister functions come in pairs, and the window listener is removed through the same
 * instance that was added.
 */
package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Toast
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.imgcodecs.Imgcodecs

/**
 * Tells a rooted device by its su binaries, superuser app or test-keys build.
 */
class RootDetector(private val context: Context) {
    /**
     * Build.TAGS may be null, which the == true comparison treats as false; any one of the four
     * paths existing is enough.
     */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }
}

object ToastUtils {
    fun showToast(context: Context, message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

object PermissionList {
    val permissions = arrayOf(Manifest.permission.CAMERA)
}

/**
 * The result callback of a step's screen.
 */
interface ScreenResultListener {
    fun onResult(success: Boolean, errorCode: ErrorResponseCode, message: String?)
}

/**
 * The SDK's sizing and image helpers.
 */
object DimenUtils {
    /**
     * Uses the system display metrics rather than a Context's, so 16 dp on a 2.0 density screen
     * gives 32f.
     */
    fun dp(value: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), Resources.getSystem().displayMetrics)

    fun dpToPx(value: Int): Int = dp(value).toInt()

    /**
     * A frame as encoded image bytes: JPEG frames as they are, YUV frames compressed to JPEG.
     */
    fun imageProxyToByteArray(image: ImageProxy): ByteArray? {
        if (image.format == ImageFormat.JPEG) {
            val buffer = image.planes[0].buffer
            // Reading advances the plane buffer, so a second call on the same frame would read
            // nothing.
            return ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
        if (image.format != ImageFormat.YUV_420_888) return null
        // Destructuring needs at least three planes; the bytes are laid down as Y, then V, then U,
        // the order handed to YuvImage as NV21.
        val (y, u, v) = image.planes.map { it.buffer }
        val ySize = y.remaining()
        val vSize = v.remaining()
        val nv21 = ByteArray(ySize + vSize + u.remaining())
        y.get(nv21, 0, ySize)
        v.get(nv21, ySize, vSize)
        u.get(nv21, ySize + vSize, u.remaining())
        return ByteArrayOutputStream().use {
            // Compresses the full frame rect at quality 100.
            YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
                .compressToJpeg(Rect(0, 0, image.width, image.height), 100, it)
            it.toByteArray()
        }
    }

    /**
     * The activity must implement ScreenResultListener, or the cast throws ClassCastException; the
     * message passed is always null.
     */
    fun finishWithResult(activity: Activity, success: Boolean, errorCode: ErrorResponseCode) {
        (activity as ScreenResultListener).onResult(success, errorCode, null)
    }

    /**
     * Decodes the encoded image bytes of a frame.
     */
    fun toMat(buffer: ByteBuffer): Mat {
        // Reads through a duplicate, so the caller's buffer keeps its position; imdecode returns
        // an empty Mat when the bytes do not decode.
        val bytes = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }
        val encoded = MatOfByte(*bytes)
        try {
            return Imgcodecs.imdecode(encoded, Imgcodecs.IMREAD_COLOR)
        } finally {
            // The wrapper is released in finally whether or not decoding throws; the returned Mat
            // is the caller's to release.
            encoded.release()
        }
    }
}

/**
 * The errors a step's screen ends with; description is the message shown for it.
 */
enum class ErrorResponseCode(val description: Int) {
    INVALID_SESSION(R.string.uq_error_session_expired_or_not_found),
    /**
     * INVALID_SESSION and SESSION_EXPIRED show the same message.
     */
    SESSION_EXPIRED(R.string.uq_error_session_expired_or_not_found),
    FORBIDDEN(R.string.uq_error_forbidden),
    PAYLOAD_ERROR(R.string.uq_error_payload_too_large),
    INTERNAL_ERROR(R.string.uq_error_internal_error),
    UNEXPECTED_ERROR(R.string.uq_error_something_wrong),
    USER_CANCELLED(R.string.uq_error_user_cancelled),
    FACE_RECOGNITION_TOO_MANY_ATTEMPTS(R.string.uq_error_face_recognition_failed)
}

/**
 * Keeps screenshots of the window blocked while the face step runs in front of it.
 */
class WindowSecurityListener(private val activity: Activity) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // A missing extra counts as enabled; the flag is added on each focus change and never
        // cleared here.
        if (activity.intent?.getBooleanExtra("key_secure_window_enabled", true) == true) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

fun registerWindowSecurityListener(activity: Activity, listener: WindowSecurityListener) {
    activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(listener)
}

fun unregisterWindowSecurityListener(activity: Activity, listener: WindowSecurityListener) {
    activity.window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
}

/**
 * Holds the NFC reader while the account recovery runs, so a tapped card starts nothing else.
 */
class NfcReaderCallback(private val activity: Activity) : NfcAdapter.ReaderCallback {
    override fun onTagDiscovered(tag: Tag?) {
        Logger.log("NfcReaderCallback", "tag ignored during account recovery")
    }
}

fun registerNfcCallback(activity: Activity, callback: NfcReaderCallback) {
    // getDefaultAdapter is null on devices without NFC, and then nothing happens; reader mode
    // polls NFC-A and NFC-B while this activity is in the foreground.
    NfcAdapter.getDefaultAdapter(activity)?.enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B, null)
}

fun unregisterNfcCallback(activity: Activity, callback: NfcReaderCallback) {
    NfcAdapter.getDefaultAdapter(activity)?.disableReaderMode(activity)
}
