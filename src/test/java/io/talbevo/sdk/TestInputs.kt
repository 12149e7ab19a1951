package io.talbevo.sdk

import android.content.Context
import io.talbevo.backend.StandInBackend
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf

/**
 * A JPEG whose comment segment holds [comment]; a noisy picture unless [flat].
 */
fun jpeg(comment: String, flat: Boolean = false): ByteArray {
    val random = Random(7)
    val picture = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 64) for (y in 0 until 48) picture.setRGB(x, y, if (flat) 0x808080 else random.nextInt(0x1000000))
    return withComment(picture, comment)
}

/**
 * [picture] as a JPEG whose comment segment holds [comment].
 */
fun withComment(picture: BufferedImage, comment: String): ByteArray {
    val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "jpg", it) }.toByteArray()
    val text = comment.toByteArray()
    val segment = byteArrayOf(0xFF.toByte(), 0xFE.toByte(), ((text.size + 2) shr 8).toByte(), (text.size + 2).toByte()) + text
    return bytes.copyOfRange(0, 2) + segment + bytes.copyOfRange(2, bytes.size)
}

/**
 * Starts the stand-in backend and points the app's API_BASE_URL setting at it.
 */
fun startBackend(context: Context, vararg sessions: String): StandInBackend {
    val backend = StandInBackend("test-token", sessions.toSet()).start()
    setApiBaseUrl(context, backend.baseUrl)
    return backend
}

/**
 * Points the app's API_BASE_URL setting at [url].
 */
fun setApiBaseUrl(context: Context, url: String) {
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        .applicationInfo.metaData.putString("io.talbevo.sdk.API_BASE_URL", url)
}
