/*
 * Loads six TensorFlow Lite models in the background when constructed and publishes them through
 * shared companion fields. Each model's asset is copied into the cache directory, read back and
 * passed through ScanningProcessor.decode. The result goes into a direct buffer, becomes an
 * Interpreter and is wrapped in its model class. Every instance shares state, initError and
 * listener. If all models load, state becomes DONE; any exception sets ERROR and deletes the
 * cached copies.
 */
package io.talbevo.sdk

import android.content.Context
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.scanning.n.ScanningProcessor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tensorflow.lite.Interpreter

class ScannerExecutorHelper(context: Context) {

    companion object {
        /**
         * These are assigned one by one as loading proceeds. Reading one before its assignment
         * throws UninitializedPropertyAccessException, so wait for state DONE before using them.
         */
        lateinit var idClassifier: IdClassifierModel
        lateinit var segmentationModel: CardSegmentationModel
        lateinit var cardSideClassifier: CardSideClassifierModel
        lateinit var cardQualityClassifier: BlurDetectionModel
        lateinit var faceDetector: FaceDetectionModel
        lateinit var glareDetector: GlareDetectionModel
        /**
         * Starts at LOADING and is set by the loading coroutine to DONE or ERROR; ERROR is paired
         * with initError.
         */
        var state: LoaderState = LoaderState.LOADING
        var initError: Throwable? = null
        /**
         * The listener is read only when loading ends. One attached afterwards gets no callback
         * and can read state instead.
         */
        var listener: ScannerListener? = null
    }

    enum class LoaderState { LOADING, DONE, ERROR }

    init {
        // Runs on the IO dispatcher under its own Job, so the constructor returns at once and the
        // file and model work stays off the caller's thread.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            try {
                // Each copy must come before its load, because loadInterpreter reads only the
                // cached file and throws if that file is absent.
                copyModelFromAssets(context, "ID_CS")
                segmentationModel = CardSegmentationModel(loadInterpreter(context, "ID_CS"))
                Logger.log("ScannerExecutorHelper", "Loaded id card segmentation model")

                copyModelFromAssets(context, "ID_SC")
                cardSideClassifier = CardSideClassifierModel(loadInterpreter(context, "ID_SC"))
                Logger.log("ScannerExecutorHelper", "Loaded card side classifier model")

                copyModelFromAssets(context, "ID_BD")
                cardQualityClassifier = BlurDetectionModel(loadInterpreter(context, "ID_BD"))
                Logger.log("ScannerExecutorHelper", "Loaded card quality classifier model")

                copyModelFromAssets(context, "ID_FD")
                faceDetector = FaceDetectionModel(loadInterpreter(context, "ID_FD"))
                Logger.log("ScannerExecutorHelper", "Loaded face detection model")

                copyModelFromAssets(context, "ID_GD")
                glareDetector = GlareDetectionModel(loadInterpreter(context, "ID_GD"))
                Logger.log("ScannerExecutorHelper", "Loaded glare detection model")

                copyModelFromAssets(context, "ID_CLS")
                idClassifier = IdClassifierModel(loadInterpreter(context, "ID_CLS"))
                Logger.log("ScannerExecutorHelper", "Loaded id classifier model")

                Logger.log(message = "scanner ml initialisation done with success")
                // state is set before the Main-thread callback, so a listener that reads it there
                // already sees DONE.
                state = LoaderState.DONE
                withContext(context = Dispatchers.Main) {
                    listener?.onStatusChanged(LoaderState.DONE, null)
                    TracingExecutor.instance.trace(Trace("", TraceCategory.SDK, TraceEvent.INIT, TraceStatus.SUCCESS))
                }
            } catch (e: Exception) {
                // Any Exception from copying, decoding or building an interpreter lands here.
                // Models assigned before the failure stay assigned.
                Logger.error(message = "scanner ml initialisation done with error ${e.message}", throwable = e)
                state = LoaderState.ERROR
                initError = e
                withContext(context = Dispatchers.Main) {
                    listener?.onStatusChanged(LoaderState.ERROR, e)
                }
                // remove the cached model files after a failed initialisation
                deleteCachedModel(context, "ID_CS")
                deleteCachedModel(context, "ID_BD")
                deleteCachedModel(context, "ID_SC")
                deleteCachedModel(context, "ID_FD")
                deleteCachedModel(context, "ID_GD")
                deleteCachedModel(context, "ID_CLS")
            }

        }
    }

    @Throws(IOException::class)
    private fun copyModelFromAssets(context: Context, model: String) {
        val fileSeparator = File.separator
        context.assets.open("uq_scan${fileSeparator}$model").use {
            val outputFile = File("${context.cacheDir.path}$fileSeparator${model.lowercase(Locale.US)}")
            if (outputFile.exists()) outputFile.delete()
            FileOutputStream(outputFile).use { fileOutputStream ->
                it.copyTo(fileOutputStream)
            }
        }
    }

    @Throws(IOException::class)
    fun loadInterpreter(context: Context, model: String): Interpreter {
        val modelFile = File("${context.cacheDir.path}${File.separator}${model.lowercase(Locale.US)}")
        // A missing or zero-length file raises IOException, which the init coroutine's catch turns
        // into the ERROR state.
        if (!modelFile.exists() || modelFile.length() == 0L) {
            throw IOException("Model $model not found or empty")
        }
        // the cached model file is decoded before it is handed to the interpreter
        val modelBytesEncrypted = modelFile.readBytes()
        val modelBytes = ScanningProcessor.decode(modelBytesEncrypted)
        // The TensorFlow Lite Interpreter accepts an in-memory model as a direct ByteBuffer, so
        // the decoded bytes are copied into one set to native byte order.
        val modelBuffer = ByteBuffer.allocateDirect(modelBytes.size)

        return modelBuffer.run {
            order(ByteOrder.nativeOrder())
            put(modelBytes)
            Interpreter(modelBuffer, Interpreter.Options().apply {
                setUseXNNPACK(true)
            })
        }
    }

    private fun deleteCachedModel(context: Context, model: String) {
        // Builds the same lowercased cache path as copyModelFromAssets and does nothing if the
        // file is absent.
        File("${context.cacheDir.path}${File.separator}${model.lowercase(Locale.US)}").apply {
            if (exists()) {
                delete()
            }
        }
    }

}
