package io.talbevo.sdk.scanning.n

import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc

/**
 * Stand-in for the maker's native scanning library, written over OpenCV. decode hands hidden
 * resources back as they are (it decodes nothing: the placeholder models are not encoded). The
 * face checks take the face to be the largest bright region of the frame; the document crop takes
 * the segmentation mask's largest region.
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

    /**
     * A new Mat holding the image's part under the mask's largest region; the caller frees it.
     */
    @JvmStatic
    fun process(maskAddress: Long, imageAddress: Long): Long {
        val mask = wrap(maskAddress)
        val image = wrap(imageAddress)
        val contours = ArrayList<MatOfPoint>()
        val work = mask.clone()
        try {
            Imgproc.findContours(work, contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
            val box = contours.maxByOrNull { Imgproc.contourArea(it) }?.let { Imgproc.boundingRect(it) } ?: return Mat().also(::keep).nativeObj
            val sx = image.cols() / mask.cols().toDouble()
            val sy = image.rows() / mask.rows().toDouble()
            val crop = Rect((box.x * sx).toInt(), (box.y * sy).toInt(), (box.width * sx).toInt(), (box.height * sy).toInt())
            return Mat(image, crop).clone().also(::keep).nativeObj
        } finally {
            work.release()
            contours.forEach { it.release() }
        }
    }

    /**
     * Sharpness from the frequency spectrum: the percentage of the spectrum's magnitude that lies
     * outside its lowest frequencies.
     */
    @JvmStatic
    fun blurDetection(imageAddress: Long): Double {
        val image = wrap(imageAddress)
        val gray = Mat()
        val spectrum = Mat()
        val planes = ArrayList<Mat>()
        try {
            if (image.channels() > 1) Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY) else image.copyTo(gray)
            gray.convertTo(gray, CvType.CV_32F)
            Core.dft(gray, spectrum, Core.DFT_COMPLEX_OUTPUT)
            Core.split(spectrum, planes)
            Core.magnitude(planes[0], planes[1], planes[0])
            val magnitude = FloatArray(gray.rows() * gray.cols()).also { planes[0].get(0, 0, it) }
            val radius = minOf(gray.rows(), gray.cols()) / 16
            var low = 0.0
            for (y in 0 until gray.rows()) for (x in 0 until gray.cols()) {
                val fy = minOf(y, gray.rows() - y)
                val fx = minOf(x, gray.cols() - x)
                if (fx * fx + fy * fy <= radius * radius) low += magnitude[y * gray.cols() + x]
            }
            return 100.0 * (1 - low / magnitude.sum())
        } finally {
            gray.release()
            spectrum.release()
            planes.forEach { it.release() }
        }
    }

    private fun keep(mat: Mat) = synchronized(wrappers) { wrappers.add(mat) }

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
        return Mat(image, faceBox(image) ?: Rect(0, 0, image.cols(), image.rows())).clone().also(::keep).nativeObj
    }
}
