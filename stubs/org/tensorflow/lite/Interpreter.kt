package org.tensorflow.lite

import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Stand-in for the TensorFlow Lite interpreter: the served build runs only on Android's natives.
 * The placeholder model it is given names what the model computes ("placeholder model: <kind>"),
 * and [run] computes that answer from the input itself: the face models find the dark eye and
 * mouth spots of a 128 x 128 gray face, and tell a closed eye by how little of its crop is dark.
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
            else -> throw NotImplementedError("Document scanning with the camera: the $kind model")
        }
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
