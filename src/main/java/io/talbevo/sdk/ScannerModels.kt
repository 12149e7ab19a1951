package io.talbevo.sdk

import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.domain.model.DocumentType.*
import org.opencv.core.Mat
import org.tensorflow.lite.Interpreter

/**
 * Told when the scanner models finish loading or fail.
 */
interface ResultListener {
    fun onStatusChanged(status: ScannerExecutorHelper.LoaderState, throwable: Throwable?)
}

typealias ScannerListener = ResultListener

enum class PhotoPosition { LEFT, RIGHT, CENTER, NONE }

enum class PhotoSide { FRONT, NONE }

enum class DocumentSide(val descriptionRes: Int) {
    FRONT(R.string.uq_scan_side_front),
    BACK(R.string.uq_scan_side_back);

    val labelRes get() = descriptionRes
}

/**
 * The document sides the ID classifier model tells apart, by its output index.
 */
enum class IdDocumentType(val modelIndex: Int, val documentTypes: Collection<DocumentType>, val documentSide: DocumentSide) {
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

class CardSegmentationModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): CardSegmentationModelExecutionResult =
        throw NotImplementedError("Document scanning with the camera: card segmentation")
}

class CardSideClassifierModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): CardSideClassifierModelExecutionResult =
        throw NotImplementedError("Document scanning with the camera: card side classification")
}

class FaceDetectionModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): FaceDetectionModelExecutionResult =
        throw NotImplementedError("Document scanning with the camera: face detection")
}

class GlareDetectionModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): GlareDetectionModelExecutionResult =
        throw NotImplementedError("Document scanning with the camera: glare detection")
}

class IdClassifierModel(val interpreter: Interpreter) {
    fun invoke(image: Mat): IdClassifierModelExecutionResult =
        throw NotImplementedError("Document scanning with the camera: ID classification")
}
