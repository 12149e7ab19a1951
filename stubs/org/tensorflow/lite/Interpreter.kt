package org.tensorflow.lite

import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Stand-in for the TensorFlow Lite interpreter: the served build runs only on Android's natives.
 * The placeholder model it is given names what the model computes ("placeholder model: <kind>"),
 * and [run] computes that answer from the input itself: the face models find the dark eye and
 * mouth spots of a 128 x 128 gray face, and tell a closed eye by how little of its crop is dark;
 * the scanner models find the light card, its sharpness, its photo, its glare, and its class from
 * the hue of the band across its top.
 */
class Interpreter(val model: ByteBuffer, val options: Options) {

    class Options {
        var useXNNPACK = false
            private set

        fun setUseXNNPACK(useXNNPACK: Boolean): Options {
            this.useXNNPACK = useXNNPACK
            return this
        }
    }

    val kind: String = ByteArray(model.capacity()).also { model.duplicate().apply { rewind() }.get(it) }
        .toString(Charsets.UTF_8).substringAfter("placeholder model: ").trim()

    fun run(input: Any, output: Any) {
        val pixels = (input as FloatBuffer).duplicate().let { FloatArray(it.remaining()).also { array -> it.get(array) } }
        when (kind) {
            "eyes-mouth-detection" -> eyesAndMouth(pixels, output as FloatArray)
            "eyes-state-classification" -> eyesClosed(pixels, output as FloatArray)
            "card-segmentation" -> for (i in pixels.indices) (output as FloatArray)[i] = if (pixels[i] > 0.5f) 1f else 0f
            "blur-detection" -> sharpness(pixels, (output as ByteBuffer).asFloatBuffer())
            "face-detection" -> (output as FloatArray)[0] = minOf(1f, photoShare(pixels) / 0.05f)
            "card-side-classifier" -> (output as FloatArray)[0] = if (photoShare(pixels) > 0.03f) 1f else 0f
            "glare-detection" -> (output as FloatArray)[0] = pixels.count { it > 0.97f } * 100f / pixels.size
            "id-classifier" -> bandIndex(pixels, output as FloatArray)
            else -> throw IllegalArgumentException("no model of kind $kind")
        }
    }

    /**
     * The share of a gray image in the mid-dark tones of a printed photo.
     */
    private fun photoShare(gray: FloatArray) = gray.count { it in 0.25f..0.45f }.toFloat() / gray.size

    /**
     * The gradient magnitude of each pixel of a 256 x 256 gray image, from 0 to 1.
     */
    private fun sharpness(gray: FloatArray, output: FloatBuffer) {
        for (y in 0 until 256) for (x in 0 until 256) {
            val dx = if (x < 255) gray[y * 256 + x + 1] - gray[y * 256 + x] else 0f
            val dy = if (y < 255) gray[(y + 1) * 256 + x] - gray[y * 256 + x] else 0f
            output.put(minOf(1f, Math.abs(dx) + Math.abs(dy)))
        }
    }

    /**
     * The class of a document side from the hue of the band across the top of a 64 x 64 RGB card:
     * class = hue / 12 degrees; the confidence is the band's saturation.
     */
    private fun bandIndex(rgb: FloatArray, output: FloatArray) {
        val band = (0 until 64 * 4).map { floatArrayOf(rgb[it * 3], rgb[it * 3 + 1], rgb[it * 3 + 2]) }
        val (r, g, b) = (0 until 3).map { c -> band.map { it[c] }.average().toFloat() }
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val hue = when {
            max == min -> 0f
            max == r -> 60f * (((g - b) / (max - min)) % 6f)
            max == g -> 60f * ((b - r) / (max - min) + 2f)
            else -> 60f * ((r - g) / (max - min) + 4f)
        }.let { if (it < 0) it + 360f else it }
        output[0] = Math.round(hue / 12f).toFloat()
        output[1] = if (max == 0f) 0f else (max - min) / max
    }

    /**
     * Boxes (x1, y1, x2, y2, or -1 when absent), with a 4-pixel margin, around the dark pixels of the left eye, right eye
     * and mouth areas of a 128 x 128 face.
     */
    private fun eyesAndMouth(face: FloatArray, boxes: FloatArray) {
        val areas = listOf(intArrayOf(8, 24, 60, 64), intArrayOf(68, 24, 120, 64), intArrayOf(32, 80, 96, 120))
        val threshold = face.average().toFloat() * 0.5f
        areas.forEachIndexed { index, (left, top, right, bottom) ->
            var box = intArrayOf(Int.MAX_VALUE, Int.MAX_VALUE, -1, -1)
            var count = 0
            for (y in top until bottom) for (x in left until right) if (face[y * 128 + x] < threshold) {
                count++
                box = intArrayOf(minOf(box[0], x), minOf(box[1], y), maxOf(box[2], x + 1), maxOf(box[3], y + 1))
            }
            val margin = intArrayOf(-4, -4, 4, 4)
            for (k in 0 until 4) boxes[index * 4 + k] = if (count < 4) -1f else (box[k] + margin[k]).coerceIn(0, 128).toFloat()
        }
    }

    /**
     * For each of the eye crops in the input, 1 when it is closed: too little of it is dark.
     */
    private fun eyesClosed(eyes: FloatArray, closed: FloatArray) {
        val size = eyes.size / closed.size
        for (eye in closed.indices) {
            val crop = eyes.copyOfRange(eye * size, (eye + 1) * size)
            closed[eye] = if (crop.count { it < 0.3f } < size * 0.2f) 1f else 0f
        }
    }
}
