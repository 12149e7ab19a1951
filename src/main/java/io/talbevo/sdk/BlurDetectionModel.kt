/*
 * Runs a TensorFlow Lite model on a 256 x 256 input and turns its per-pixel float output into an
 * 8-bit gray OpenCV Mat. invoke times the run, then uses blurPercentage to split that Mat into
 * three intensity bands and flags the frame when the top band covers under 1 %. executionTimeMs is
 * state shared with describe, so describe always reports the most recent run.
 */
package io.talbevo.sdk

import android.graphics.Color
import android.os.Build
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import org.tensorflow.lite.Interpreter

class BlurDetectionModel(
    val interpreter: Interpreter
) {

    var executionTimeMs: Long = 0

    // converts the 256 x 256 float output into a gray image
    fun ByteBuffer.toMat(): Mat? {
        rewind()
        if (remaining() == 0) return null

        // Each float is taken as a 0 to 1 intensity; for example, 0.5 gives gray (0.5 * 255 + 0.5)
        // = 128 on the pre-O path.
        val maskColors = IntArray(256 * 256)

        (0 until 256 * 256).forEach { i ->
            val value = getFloat()
            maskColors[i] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Color.valueOf(value, value, value).toArgb()
            } else {
                // opaque pixel with the same value in every color channel
                val gray = (value * 255f + 0.5f).toInt()
                0xFF000000.toInt() or (gray shl 16) or (gray shl 8) or gray
            }
        }

        // The ints are written in native byte order, so on little-endian devices each ARGB pixel
        // lands in memory as B, G, R, A, which is the layout COLOR_BGRA2GRAY reads.
        val buffer = ByteBuffer.allocateDirect(256 * 256 * Integer.BYTES).apply {
            order(ByteOrder.nativeOrder())
            asIntBuffer()
                .put(maskColors)
                .rewind()
        }

        val maskMat = Mat(256, 256, CvType.CV_8UC4, buffer).apply {
            Imgproc.cvtColor(this, this, Imgproc.COLOR_BGRA2GRAY)
        }
        return maskMat
    }

    fun blurPercentage(inputImage: Mat, threshMinVal: Double, threshMaxVal: Double): Double {
        val tmp: Mat = Mat.zeros(inputImage.size(), inputImage.type())
        try {
            Core.inRange(inputImage, Scalar(threshMinVal), Scalar(threshMaxVal), tmp)
            // The divisor is 256 * 256 pixels, so the result is a true percentage only for 256 x
            // 256 inputs; the inRange bounds are inclusive.
            return Core.countNonZero(tmp) / 65536.0 * 100
        } finally {
            tmp.release()
        }
    }

    /**
     * The model gives each pixel's sharpness; the frame is rejected when under 1 % is sharp.
     */
    internal operator fun invoke(image: Mat): BlurDetectionResult {
        val started = System.currentTimeMillis()
        val output = ByteBuffer.allocateDirect(256 * 256 * 4).order(ByteOrder.nativeOrder())
        interpreter.run(FloatBuffer.wrap(grayFloats(image, 256)), output)
        executionTimeMs = System.currentTimeMillis() - started
        val sharpness = output.toMat() ?: return BlurDetectionResult(0.0, 0.0, 0.0, true, describe())
        try {
            // The bands are 0 to 85, 86 to 170 and 171 to 255. For example, 600 pixels at 171 or
            // above give about 0.92 %, which is under 1.0, so the frame is flagged.
            val high = blurPercentage(sharpness, 171.0, 255.0)
            return BlurDetectionResult(blurPercentage(sharpness, 0.0, 85.0), blurPercentage(sharpness, 86.0, 170.0), high, high < 1.0, describe())
        } finally {
            sharpness.release()
        }
    }

    fun describe(): String {
        var textToShow = "Model type: BlurDetectionModelExecutor\n"
        textToShow = "${textToShow}Input Image Size: 256 x 256\n"
        textToShow = "${textToShow}Model execution time: $executionTimeMs ms\n"
        return textToShow
    }
}
