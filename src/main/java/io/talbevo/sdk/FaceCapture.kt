package io.talbevo.sdk

import android.content.Context
import android.view.View
import androidx.camera.core.ImageProxy
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Timer
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import org.opencv.core.Mat
import org.tensorflow.lite.Interpreter

enum class HeadPose { AHEAD, DOWN }

enum class FaceDirection { LEFT, RIGHT, UP, DOWN }

class FrameData(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray)

/**
 * One camera frame: its luminance plane and its encoded image bytes.
 */
class ImageFrame(private val frame: FrameData, @JvmField val buffer: ByteBuffer) {
    fun getFrame() = frame

    fun asByteArray(): ByteArray? = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }

    companion object {
        fun fromImageProxy(image: ImageProxy): ImageFrame {
            val luminance = image.planes[0].buffer.duplicate()
            val data = ByteArray(luminance.remaining()).also { luminance.get(it) }
            val encoded = DimenUtils.imageProxyToByteArray(image) ?: ByteArray(0)
            return ImageFrame(FrameData(image.width, image.height, data), ByteBuffer.wrap(encoded))
        }
    }
}

typealias CameraFrame = ImageFrame

class FaceImage(@JvmField val mat: Mat)

/**
 * The face screen as the presenters drive it.
 */
interface FacialRecognitionView {
    fun onCameraReady()
    fun onReferenceSaved(frame: CameraFrame?)
    fun onInitializing()
    fun onFaceDetected()
    fun onValidationFinished(success: Boolean)
    fun onFrameReceived(frame: CameraFrame?)
    fun showFaceAlert(listener: View.OnClickListener)
    fun onMotionWarning()
    fun onFaceDetectionWarning()
    fun hideOverlay()
    fun onMoveRequested(direction: FaceDirection)
    fun onFaceStateChanged(state: Int)
    fun onHeadDirectionChanged(direction: FaceDirection)
    fun onMotionCheckStarted(frame: CameraFrame?)

    fun showStatus(code: Int): Unit = throw NotImplementedError("Face capture: presenter status")
    fun showMotionHint(show: Boolean): Unit = throw NotImplementedError("Face capture: motion hint")
    fun onMotionTimeout(): Unit = throw NotImplementedError("Face capture: motion timeout")
    fun clearStatus(): Unit = throw NotImplementedError("Face capture: clear status")
    fun onFaceCaptured(frame: ImageFrame): Unit = throw NotImplementedError("Face capture: face captured")
    fun onCaptureFinished(): Unit = throw NotImplementedError("Face capture: capture finished")
    fun onMotionCaptured(frame: ImageFrame): Unit = throw NotImplementedError("Face capture: motion captured")
    fun showReferenceFrame(frame: ImageFrame): Unit = throw NotImplementedError("Face capture: reference frame")
    fun showReferenceFace(face: FaceImage?): Unit = throw NotImplementedError("Face capture: reference face")
    fun onReferenceFaceReady(face: FaceImage?): Unit = throw NotImplementedError("Face capture: reference face ready")
    fun resetViews(): Unit = throw NotImplementedError("Face capture: reset views")
    fun showRetryButton(listener: View.OnClickListener): Unit = throw NotImplementedError("Face capture: retry button")
}

interface FacialRecognitionPresenter {
    fun startDetection()
    fun restartDetection()
    fun onResume()
    fun onPause()
    fun processFrame(frame: CameraFrame)
}

interface FramePresenter {
    fun onStop()
    fun cancel2()
    fun onImageReceived(imageFrame: ImageFrame)
}

class FaceCaptureCallbackImpl(private val view: FacialRecognitionView) {
    fun showMessage(message: Int?): Unit = throw NotImplementedError("Face capture: capture callback")
}

class VerificationPresenter(context: Context, view: FacialRecognitionView) :
    FacialRecognitionBasePresenter(context, view), FacialRecognitionPresenter {
    val callback = FaceCaptureCallbackImpl(view)

    override fun onMotionVerified(): Unit = throw NotImplementedError("Face capture: motion verified")
    override fun onFaceLost(): Unit = throw NotImplementedError("Face capture: face lost")
    override fun onFaceVerified(): Unit = throw NotImplementedError("Face capture: face verified")
    override fun startDetection(): Unit = throw NotImplementedError("Face capture: start detection")
    override fun restartDetection(): Unit = throw NotImplementedError("Face capture: restart detection")
    override fun onResume(): Unit = throw NotImplementedError("Face capture: resume")
    override fun onPause(): Unit = throw NotImplementedError("Face capture: pause")
    override fun processFrame(frame: CameraFrame) = onImageReceived(frame)
}

/**
 * Runs the presenter's checks and timers off the camera thread.
 */
interface TaskRunner {
    fun schedule(task: Runnable, delayMs: Int): Int?
    fun execute(task: Callable<Boolean>, onResult: Consumer<Boolean>, onError: Consumer<RuntimeException>, executor: Executor?)
    fun cancel(id: Int?)
}

class BackgroundTaskRunner : TaskRunner {
    @JvmField
    val futures: MutableMap<Int, Future<*>> = HashMap()

    @JvmField
    val timers: MutableMap<Int, Timer> = HashMap()

    override fun schedule(task: Runnable, delayMs: Int): Int? = throw NotImplementedError("Face capture: task runner")
    override fun execute(task: Callable<Boolean>, onResult: Consumer<Boolean>, onError: Consumer<RuntimeException>, executor: Executor?): Unit =
        throw NotImplementedError("Face capture: task runner")
    override fun cancel(id: Int?): Unit = throw NotImplementedError("Face capture: task runner")
}

/**
 * Compares the luminance of a central region between frames.
 */
class MotionDetector {
    @JvmField var centerX = 0
    @JvmField var centerY = 0
    @JvmField var regionWidth = 0
    @JvmField var regionHeight = 0
    @JvmField var regionLeft = 0
    @JvmField var regionTop = 0
    @JvmField var pixels: IntArray? = null

    fun detectMotion(imageFrame: ImageFrame): Boolean = throw NotImplementedError("Face capture: motion detection")
}

class Box(@JvmField val x1: Float, @JvmField val y1: Float, @JvmField val x2: Float, @JvmField val y2: Float)

class EyesMouthDetectionResult(@JvmField val modelInfo: String, @JvmField val eyeLeft: Box?, @JvmField val eyeRight: Box?, @JvmField val mouth: Box?)

class EyesStateResult(@JvmField val modelInfo: String, @JvmField val closed: Boolean)

class EyesMouthDetector(val interpreter: Interpreter) {
    fun preprocess(face: Mat): ByteBuffer = throw NotImplementedError("Face capture: eyes and mouth detection")
    fun detect(input: ByteBuffer): EyesMouthDetectionResult = throw NotImplementedError("Face capture: eyes and mouth detection")
}

class EyeClassifier(val interpreter: Interpreter) {
    fun preprocess(eye: Mat): FloatArray = throw NotImplementedError("Face capture: eye classification")
    fun classify(input: FloatBuffer): EyesStateResult = throw NotImplementedError("Face capture: eye classification")
}

/**
 * Loads the face models from the assets under uq_face/.
 */
class CoreInitializer(context: Context) {
    init {
        eyesMouthDetector = EyesMouthDetector(Interpreter(loadModel(context, "uq_face/EYES_MOUTH"), Interpreter.Options()))
        eyeClassifier = EyeClassifier(Interpreter(loadModel(context, "uq_face/EYES_STATE"), Interpreter.Options()))
    }

    private fun loadModel(context: Context, path: String): ByteBuffer {
        val bytes = context.assets.open(path).use { it.readBytes() }
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes)
    }

    companion object {
        @JvmField
        var scanningHandle = 0L
        lateinit var eyesMouthDetector: EyesMouthDetector
        lateinit var eyeClassifier: EyeClassifier
    }
}

enum class ViewStatus { LOADING, DONE, ERROR }

class ViewState<T>(val status: ViewStatus, val data: T? = null, val error: Throwable? = null)

class FaceValidateRequest(val image: ByteArray)

class FaceVerifyInput(val enrollmentIdentifier: String, val image: ByteArray)

abstract class UseCase2<P, Params> {
    abstract suspend fun execute(params: Params): P
}

interface FaceRepository {
    suspend fun validateFace(accessToken: String, matchLevel: Int, faceValidateRequest: FaceValidateRequest): String
}

/**
 * The backend's face calls: the one place that names their paths and bodies.
 */
class RepositoryProvider(val apiProvider: NetworkRequestManager) : FaceRepository {
    private val apiClient = ApiClient(apiProvider)

    private fun auth(token: String) = mapOf("Authorization" to token)

    override suspend fun validateFace(accessToken: String, matchLevel: Int, faceValidateRequest: FaceValidateRequest): String =
        apiClient.request("api/v2/face/validate?matchLevel=$matchLevel", ApiClient.Method.POST, auth(accessToken), faceValidateRequest, String::class.java)!!

    suspend fun validateFaceWithQuery(token: String, fullValidation: Boolean, queryString: String, request: FaceValidateRequest): String =
        apiClient.request(
            "api/v2/face/validate?fullValidation=$fullValidation" + (if (queryString.isEmpty()) "" else "&$queryString"),
            ApiClient.Method.POST, auth(token), request, String::class.java
        )!!

    suspend fun verifyFace(token: String, matchLevel: Int, input: FaceVerifyInput): String =
        apiClient.request(
            "api/v2/face/verify/${input.enrollmentIdentifier}?matchLevel=$matchLevel",
            ApiClient.Method.POST, auth(token), FaceValidateRequest(input.image), String::class.java
        )!!

    suspend fun sessionStatus(token: String): String =
        apiClient.request("api/v2/session/status", ApiClient.Method.GET, auth(token), null, String::class.java)!!

    suspend fun accountRecoveryStatus(token: String, enrollmentIdentifier: String): String =
        apiClient.request("api/v2/account-recovery/$enrollmentIdentifier/status", ApiClient.Method.GET, auth(token), null, String::class.java)!!
}

class FaceDetectionRepository(val provider: RepositoryProvider) {
    suspend fun sessionStatus(token: String) = provider.sessionStatus(token)
}

class FaceApiRepository(val provider: RepositoryProvider) {
    suspend fun verify(token: String, matchLevel: Int, input: FaceVerifyInput) = provider.verifyFace(token, matchLevel, input)
}

class FaceEnrollmentRepository(val provider: RepositoryProvider) {
    suspend fun accountRecoveryStatus(token: String, enrollmentIdentifier: String) = provider.accountRecoveryStatus(token, enrollmentIdentifier)
}

class FaceValidationRepository(val provider: RepositoryProvider) {
    suspend fun validate(token: String, fullValidation: Boolean, queryString: String, request: FaceValidateRequest) =
        provider.validateFaceWithQuery(token, fullValidation, queryString, request)
}

class FacialRecognitionViewModel internal constructor(
    val faceDetectionRepository: FaceDetectionRepository,
    val faceApiRepository: FaceApiRepository,
    internal val faceValidateUseCase: FaceValidateUseCase,
    val faceEnrollmentRepository: FaceEnrollmentRepository,
    val faceValidationRepository: FaceValidationRepository
) : ViewModel() {
    val validationResult: LiveData<String> = MutableLiveData()
    val verificationResult: LiveData<String> = MutableLiveData()
    val viewState: LiveData<ViewState<Void?>> = MutableLiveData()
    val sessionStatus: LiveData<String> = MutableLiveData()
    val accountRecoveryStatus: LiveData<String> = MutableLiveData()
}

class FaceViewModelFactory internal constructor(
    private val faceDetectionRepository: FaceDetectionRepository,
    private val faceApiRepository: FaceApiRepository,
    private val faceValidateUseCase: FaceValidateUseCase,
    private val faceEnrollmentRepository: FaceEnrollmentRepository,
    private val faceValidationRepository: FaceValidationRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FacialRecognitionViewModel(
        faceDetectionRepository, faceApiRepository, faceValidateUseCase, faceEnrollmentRepository, faceValidationRepository
    ) as T
}

class FaceValidateJob(val viewModel: FacialRecognitionViewModel, val token: String, val faceId: Int, val request: FaceValidateRequest) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = throw NotImplementedError("Face capture: validate job")
}

class FaceValidateWithQueryJob(
    val viewModel: FacialRecognitionViewModel, val token: String, val fullValidation: Boolean, val queryString: String, val request: FaceValidateRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = throw NotImplementedError("Face capture: validate with query job")
}

class FaceVerifyJob(val viewModel: FacialRecognitionViewModel, val token: String, val faceId: Int, val input: FaceVerifyInput) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = throw NotImplementedError("Face capture: verify job")
}

class FaceSessionStatusJob(val viewModel: FacialRecognitionViewModel, val token: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = throw NotImplementedError("Face capture: session status job")
}

class AccountRecoveryFaceJob(val viewModel: FacialRecognitionViewModel, val token: String, val enrollmentIdentifier: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = throw NotImplementedError("Face capture: account recovery status job")
}
