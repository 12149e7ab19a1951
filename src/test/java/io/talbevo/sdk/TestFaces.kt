package io.talbevo.sdk

import java.awt.Color
import java.awt.image.BufferedImage

/**
 * A 200 x 240 camera frame of a face: a light rectangle with dark eyes, a gray nose and a dark
 * mouth, shifted [shift] pixels to the right; closed eyes are thin lines; a flat face has little
 * contrast with the background. The JPEG comment names
 * the face for the backend.
 */
fun faceFrame(face: String = "enrolled-1", shift: Int = 0, eyesClosed: Boolean = false, flat: Boolean = false): ByteArray {
    val picture = BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB)
    with(picture.createGraphics()) {
        color = if (flat) Color(100, 100, 100) else Color(40, 40, 40)
        fillRect(0, 0, 200, 240)
        val left = 45 + shift
        color = if (flat) Color(140, 140, 140) else Color(210, 210, 210)
        fillRect(left, 50, 110, 140)
        color = if (flat) Color(60, 60, 60) else Color(120, 120, 120)
        fillRect(left + 52, 110, 6, 30)
        color = Color(30, 30, 30)
        for (eye in listOf(left + 30, left + 80)) {
            if (eyesClosed) fillRect(eye - 7, 94, 14, 2) else fillOval(eye - 6, 89, 12, 12)
        }
        fillRect(left + 40, 160, 30, 6)
        dispose()
    }
    return withComment(picture, "face=$face")
}
