package io.talbevo.sdk

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import android.content.Context
import com.google.common.util.concurrent.ListenableFuture
import io.talbevo.camera.StandInCamera
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Answers at once with the provider: CameraX's own start looks for a device's cameras, and the
 * device here is the stand-in camera.
 */
@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion")
class ShadowStandInCameraProviderStart {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
        Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider::class.java, "sAppInstance"))
}

/**
 * Binds CameraX use cases to the stand-in camera instead of a device.
 */
@Implements(ProcessCameraProvider::class)
class ShadowStandInCameraProvider {
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera = StandInCamera.bind(useCases)

    @Implementation
    fun unbindAll() = StandInCamera.unbindAll()
}

/**
 * Hands the analyzer set on an ImageAnalysis to the stand-in camera.
 */
@Implements(ImageAnalysis::class)
class ShadowStandInImageAnalysis {
    @RealObject
    lateinit var analysis: ImageAnalysis

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) = StandInCamera.setAnalyzer(analysis, executor, analyzer)

    @Implementation
    fun clearAnalyzer() = StandInCamera.clearAnalyzer(analysis)
}
