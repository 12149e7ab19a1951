package io.talbevo.sdk

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * An 800 x 600 camera frame of a 600 x 380 card on a dark table: a band across its top whose hue
 * is the ID classifier's class (12 degrees a class), a photo on the front, and a code of 32 x 24
 * cells carrying [text] (the stand-in backend reads it).
 */
fun cardFrame(modelIndex: Int, text: String, front: Boolean): ByteArray {
    val picture = BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB)
    with(picture.createGraphics()) {
        color = Color(30, 30, 30)
        fillRect(0, 0, 800, 600)
        translate(100, 110)
        color = Color(230, 230, 230)
        fillRect(0, 0, 600, 380)
        color = Color.getHSBColor(modelIndex * 12f / 360f, 1f, 0.8f)
        fillRect(0, 0, 600, 40)
        if (front) {
            color = Color(90, 90, 90)
            fillRect(30, 70, 130, 160)
        }
        color = Color(20, 20, 20)
        val bits = (text.toByteArray(Charsets.ISO_8859_1) + 0).flatMap { byte -> (7 downTo 0).map { byte.toInt() shr it and 1 == 1 } }
        bits.forEachIndexed { cell, dark ->
            if (dark) fillRect(200 + (cell % 32) * 380 / 32, 80 + (cell / 32) * 280 / 24, 380 / 32 + 1, 280 / 24 + 1)
        }
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(picture, "jpg", it) }.toByteArray()
}
