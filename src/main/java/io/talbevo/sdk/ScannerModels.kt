/*
 * Turns OpenCV images into model inputs, runs TensorFlow Lite interpreters on them and wraps each
 * output with a timing log. Each model class converts its Mat into a float array and hands it,
 * with a freshly allocated output array, to timed. It then reads the filled output into a result
 * record. Temporary Mats are released in finally blocks, so a conversion that throws does not
 * leave them allocated. IdDocumentType maps the ID classifier's output index to the document types
 * and side that index stands for.
 */
package io.talbevo.sdk

import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.domain.model.DocumentType.*
import java.nio.FloatBuffer
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.tensorflow.lite.Interpreter

/**
 * Told when the scanner models finish loading or fail.
 */
interface ScannerListener {
    fun onStatusChanged(status: ScannerExecutorHelper.LoaderState, throwable: Throwable?)
}

enum class PhotoPosition { LEFT, RIGHT, CENTER, NONE }

enum class PhotoSide { FRONT, NONE }

enum class DocumentSide(val descriptionRes: Int) {
    FRONT(R.string.uq_scan_side_front),
    BACK(R.string.uq_scan_side_back);

    /**
     * labelRes returns the same resource as descriptionRes.
     */
    val labelRes get() = descriptionRes
}

/**
 * The document sides the ID classifier model tells apart, by its output index.
 */
enum class IdDocumentType(val modelIndex: Int, val documentTypes: Collection<DocumentType>, val documentSide: DocumentSide) {
    /**
     * modelIndex equals each entry's ordinal, running from 0 to 24 with no gaps. The three OMN_ID
     * types share one front class and one back class. PASSPORT, UAE_VISA and the three NGA entries
     * have only a FRONT class.
     */
    OMN_ID_FRONT(0, listOf(OMN_ID, OMN_ID_NATIONAL, OMN_ID_RESIDENT), DocumentSide.FRONT),
    OMN_ID_BACK(1, listOf(OMN_ID, OMN_ID_NATIONAL, OMN_ID_RESIDENT), DocumentSide.BACK),
    PASSPORT_FRONT(2, listOf(PASSPORT), DocumentSide.FRONT),
    UAE_ID_FRONT(3, listOf(UAE_ID), DocumentSide.FRONT),
    UAE_ID_BACK(4, listOf(UAE_ID), DocumentSide.BACK),
    UAE_DL_FRONT(5, listOf(UAE_DL), DocumentSide.FRONT),
    UAE_DL_BACK(6, listOf(UAE_DL), DocumentSide.BACK),
    NLD_DL_FRONT(7, listOf(NLD_DL), DocumentSide.FRONT),
    NLD_DL_BACK(8, listOf(NLD_DL), DocumentSide.BACK),
    UAE_VISA_FRONT(9, listOf(UAE_VISA), DocumentSide.FRONT),
    UAE_VL_FRONT(10, listOf(UAE_VL), DocumentSide.FRONT),
    UAE_VL_BACK(11, listOf(UAE_VL), DocumentSide.BACK),
    SDN_ID_FRONT(12, listOf(SDN_ID), DocumentSide.FRONT),
    SDN_ID_BACK(13, listOf(SDN_ID), DocumentSide.BACK),
    SDN_DL_FRONT(14, listOf(SDN_DL), DocumentSide.FRONT),
    SDN_DL_BACK(15, listOf(SDN_DL), DocumentSide.BACK),
    SDN_VL_FRONT(16, listOf(SDN_VL), DocumentSide.FRONT),
    SDN_VL_BACK(17, listOf(SDN_VL), DocumentSide.BACK),
    GHA_ID_FRONT(18, listOf(GHA_ID), DocumentSide.FRONT),
    GHA_ID_BACK(19, listOf(GHA_ID), DocumentSide.BACK),
    NGA_DL_FRONT(20, listOf(NGA_DL), DocumentSide.FRONT),
    NGA_VOTER_ID_FRONT(21, listOf(NGA_VOTER_ID), DocumentSide.FRONT),
    NGA_NIN_FRONT(22, listOf(NGA_NIN), DocumentSide.FRONT),
    GBR_DL_FRONT(23, listOf(GBR_DL), DocumentSide.FRONT),
    GBR_DL_BACK(24, listOf(GBR_DL), DocumentSide.BACK)
}

data class CardSideClassifierModelExecutionResult(val cardSide: Float, val executionLog: String)

data class FaceDetectionModelExecutionResult(val score: Float, val executionLog: String)

data class GlareDetectionModelExecutionResult(val percentage: Double, val glareDetected: Boolean, val executionLog: String)

/**
 * Runs a model on [input] and times it.
 */
private fun <T : Any> Interpreter.timed(input: FloatArray, output: T): Pair<T, String> {
    /**
     * The wall-clock time covers only run, not the input conversion before it. The output array is
     * filled in place and returned as the same object.
     */
    val started = System.currentTimeMillis()
    run(FloatBuffer.wrap(input), output)
    return output to "Model $kind: ${System.currentTimeMillis() - started} ms"
}

/**
 * Finds the card: a 256 x 256 mask of its pixels, or none. The model sees each pixel's brightness
 * (its HSV value), so coloured print counts as card.
 */
class CardSegmentationModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): CardSegmentationModelExecutionResult {
        val hsv = Mat()
        val brightness = Mat()
        val input = try {
            // The image is read as BGR. Channel 2 of HSV is the value, which is the largest of B,
            // G and R for each pixel.
            Imgproc.cvtColor(image, hsv, Imgproc.COLOR_BGR2HSV)
            Core.extractChannel(hsv, brightness, 2)
            grayFloats(brightness, 256)
        } finally {
            hsv.release()
            brightness.release()
        }
        val (mask, log) = interpreter.timed(input, FloatArray(256 * 256))
        // A mask with no positive score has no card pixel, so the result carries a null mask.
        if (mask.none { it > 0f }) return CardSegmentationModelExecutionResult(null, log)
        val output = Mat(256, 256, CvType.CV_8UC1)
        // A positive score becomes byte -1, which is 255 in the unsigned 8-bit Mat: for example,
        // scores 0.2 and 0 give 255 and 0. The returned Mat is not released here, so the caller
        // owns it.
        output.put(0, 0, ByteArray(mask.size) { if (mask[it] > 0f) -1 else 0 })
        return CardSegmentationModelExecutionResult(output, log)
    }
}

class CardSideClassifierModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): CardSideClassifierModelExecutionResult {
        // The model gives one float, which is passed on unchanged as cardSide.
        val (side, log) = interpreter.timed(grayFloats(image, 128), FloatArray(1))
        return CardSideClassifierModelExecutionResult(side[0], log)
    }
}

class FaceDetectionModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): FaceDetectionModelExecutionResult {
        val (score, log) = interpreter.timed(grayFloats(image, 128), FloatArray(1))
        return FaceDetectionModelExecutionResult(score[0], log)
    }
}

class GlareDetectionModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): GlareDetectionModelExecutionResult {
        val (percentage, log) = interpreter.timed(grayFloats(image, 128), FloatArray(1))
        // Glare is flagged only above 5: a percentage of exactly 5.0 is not glare, and 5.1 is.
        return GlareDetectionModelExecutionResult(percentage[0].toDouble(), percentage[0] > 5f, log)
    }
}

class IdClassifierModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): IdClassifierModelExecutionResult {
        val rgb = Mat()
        val resized = Mat()
        try {
            // A four-channel image is taken as BGRA and any other as BGR; both are converted to
            // RGB order.
            Imgproc.cvtColor(image, rgb, if (image.channels() == 4) Imgproc.COLOR_BGRA2RGB else Imgproc.COLOR_BGR2RGB)
            Imgproc.resize(rgb, resized, Size(64.0, 64.0))
            // The buffer holds 64 x 64 x 3 = 12288 bytes, copied from the resized RGB Mat.
            val bytes = ByteArray(64 * 64 * 3).also { resized.get(0, 0, it) }
            // Masking with 0xff reads each byte as unsigned, so byte -1 becomes 255 and then 1.0,
            // and every input lies between 0 and 1.
            val (answer, log) = interpreter.timed(FloatArray(bytes.size) { (bytes[it].toInt() and 0xff) / 255f }, FloatArray(2))
            // The first output is truncated toward zero into an integer, so 3.9 gives 3. The
            // second output is passed on as a float.
            return IdClassifierModelExecutionResult(answer[0].toInt(), answer[1], log)
        } finally {
            rgb.release()
            resized.release()
        }
    }
}
