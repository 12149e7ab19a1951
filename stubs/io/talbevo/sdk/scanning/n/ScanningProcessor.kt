package io.talbevo.sdk.scanning.n

/**
 * Stand-in for the maker's native scanning library. decode hands hidden resources back as they
 * are (it decodes nothing: the placeholder models are not encoded).
 */
object ScanningProcessor {
    @JvmStatic
    fun decode(bytes: ByteArray): ByteArray = bytes

    @JvmStatic
    fun process(maskAddress: Long, imageAddress: Long): Long =
        throw NotImplementedError("Document scanning with the camera: cropping by the segmentation mask")

    @JvmStatic
    fun blurDetection(imageAddress: Long): Double =
        throw NotImplementedError("Document scanning with the camera: blur score")

    @JvmStatic
    fun validateFaceForFacialRecognition(handle: Long, imageAddress: Long): Int =
        throw NotImplementedError("Face capture: face position check")

    @JvmStatic
    fun cropFace(handle: Long, imageAddress: Long): Long =
        throw NotImplementedError("Face capture: face crop")
}
