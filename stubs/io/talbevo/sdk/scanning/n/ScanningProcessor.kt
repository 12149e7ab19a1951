package io.talbevo.sdk.scanning.n

import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc

/**
 * Stand-in for the maker's native scanning library, written over OpenCV. decode hands hidden
 * resources back as they are (it decodes nothing: the placeholder models are not encoded). The
 * face checks take the face to be the largest bright region of the frame.
 */
object ScanningProcessor {
    /**
     * Java wrappers of the caller's native Mats, kept so that they are never finalized: the caller
     * owns and frees the native objects.
     */
    private val wrappers = ArrayList<Mat>()

    private fun wrap(address: Long) = Mat(address).also { synchronized(wrappers) { wrappers.add(it) } }

    @JvmStatic
    fun decode(bytes: ByteArray): ByteArray = bytes

    @JvmStatic
    fun process(maskAddress: Long, imageAddress: Long): Long =
        throw NotImplementedError("Document scanning with the camera: cropping by the segmentation mask")

    @JvmStatic
    fun blurDetection(imageAddress: Long): Double =
        throw NotImplementedError("Document scanning with the camera: blur score")

    private fun faceBox(image: Mat): Rect? {
        val gray = Mat()
        val contours = ArrayList<MatOfPoint>()
        try {
            if (image.channels() > 1) Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY) else image.copyTo(gray)
            Imgproc.threshold(gray, gray, 128.0, 255.0, Imgproc.THRESH_BINARY)
            Imgproc.findContours(gray, contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
            return contours.maxByOrNull { Imgproc.contourArea(it) }?.let { Imgproc.boundingRect(it) }
                ?.takeIf { it.area() >= image.total() / 100.0 }
        } finally {
            gray.release()
            contours.forEach { it.release() }
        }
    }

    /**
     * 0 when the face is well placed; -1 no face, 1 too far, 2 too close, 3 off centre.
     */
    @JvmStatic
    fun validateFaceForFacialRecognition(handle: Long, imageAddress: Long): Int {
        val image = wrap(imageAddress)
        val box = faceBox(image) ?: return -1
        return when {
            box.width < image.cols() * 0.35 -> 1
            box.width > image.cols() * 0.85 -> 2
            Math.abs(box.x + box.width / 2.0 - image.cols() / 2.0) > image.cols() * 0.15 -> 3
            else -> 0
        }
    }

    /**
     * A new Mat holding the face region; the caller frees it.
     */
    @JvmStatic
    fun cropFace(handle: Long, imageAddress: Long): Long {
        val image = wrap(imageAddress)
        val face = Mat(image, faceBox(image) ?: Rect(0, 0, image.cols(), image.rows())).clone()
        synchronized(wrappers) { wrappers.add(face) }
        return face.nativeObj
    }
}
