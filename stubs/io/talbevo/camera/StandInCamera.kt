/*
 * Frames reach only analyzers whose ImageAnalysis is both set and bound, each run on its own
 * executor. unbindAll drops every binding, so frames stop until the next bind.
 */
package io.talbevo.camera

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.MutableLiveData
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * Stand-in for the device's camera (a device, not rebuilt): the analyzers that the screens set on
 * their ImageAnalysis receive, as JPEG frames, the image files given to [deliver]. Its Camera
 * answers the torch calls and keeps the torch state.
 */
object StandInCamera {
    private val analyzers = LinkedHashMap<ImageAnalysis, Pair<Executor, ImageAnalysis.Analyzer>>()
    val torchState = MutableLiveData(TorchState.OFF)

    fun setAnalyzer(analysis: ImageAnalysis, executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        analyzers[analysis] = executor to analyzer
    }

    fun clearAnalyzer(analysis: ImageAnalysis) {
        analyzers.remove(analysis)
    }

    private val bound = LinkedHashSet<UseCase>()

    /**
     * Binds the screen's use cases and answers with the camera.
     */
    fun bind(useCases: Array<out UseCase>): Camera {
        bound.addAll(useCases)
        return camera
    }

    fun unbindAll() = bound.clear()

    private val busy = java.util.Collections.synchronizedSet(HashSet<ImageAnalysis.Analyzer>())

    /**
     * Hands one frame, an encoded JPEG, to the analyzer of every bound ImageAnalysis that is done
     * with its last frame; a busy analyzer misses it, as with CameraX's keep-only-latest strategy.
     */
    fun deliver(jpeg: ByteArray) {
        analyzers.filterKeys { it in bound }.values.toList().filter { busy.add(it.second) }.forEach { (executor, analyzer) ->
            executor.execute {
                try {
                    analyzer.analyze(Frame(jpeg))
                } finally {
                    busy.remove(analyzer)
                }
            }
        }
    }

    /**
     * The camera a screen binds to.
     */
    val camera: Camera = proxy(Camera::class.java) { name, args ->
        when (name) {
            "getCameraInfo" -> cameraInfo
            "getCameraControl" -> cameraControl
            else -> null
        }
    }

    private val cameraInfo: CameraInfo = proxy(CameraInfo::class.java) { name, _ ->
        when (name) {
            "getTorchState" -> torchState
            "hasFlashUnit" -> true
            else -> null
        }
    }

    private val cameraControl: CameraControl = proxy(CameraControl::class.java) { name, args ->
        if (name == "enableTorch") torchState.postValue(if (args[0] == true) TorchState.ON else TorchState.OFF)
        Futures.immediateFuture(null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(type)
                "equals" -> false
                "toString" -> "StandInCamera.${type.simpleName}"
                else -> answer(method.name, args ?: emptyArray())
            }
        } as T

    /**
     * CameraX's ImageAnalysis delivers YUV_420_888 images by default, with three planes and an
     * Image behind them. This frame instead is JPEG, with one plane holding the whole file;
     * getImage() gives null and close() frees nothing.
     */
    private class Frame(private val jpeg: ByteArray) : ImageProxy {
        private val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, it) }
        private var crop = Rect(0, 0, width, height)

        override fun close() {}
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, width, height)
        }
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = bounds.outHeight
        override fun getWidth() = bounds.outWidth
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = System.nanoTime()
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        override fun getImage(): Image? = null
    }
}
