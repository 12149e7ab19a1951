package io.talbevo.sdk

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import io.talbevo.camera.StandInCamera
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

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
