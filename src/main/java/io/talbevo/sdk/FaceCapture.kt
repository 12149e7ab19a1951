/*
 * Turns CameraX frames into ImageFrame objects that hold the encoded image together with a
 * one-byte-per-pixel luminance array, and defines the screen and presenter contracts that a face
 * capture runs through. FacialRecognitionView's default methods route the presenter-facing calls
 * onto the screen's abstract callbacks, so an implementer only has to supply those callbacks.
 * BackgroundTaskRunner runs checks on a worker thread and delayed tasks on their own Timers, and
 * both post their results back to the main looper. MotionDetector, grayFloats and the two
 * TensorFlow Lite wrappers work on the frame data, and CoreInitializer must be constructed before
 * its companion detectors are read. RepositoryProvider builds each backend request, and the view
 * model's jobs route each answer or failure into LiveData.
 */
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
import android.graphics.ImageFormat
import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import org.tensorflow.lite.Interpreter

enum class HeadPose { AHEAD, DOWN }

enum class FaceDirection { LEFT, RIGHT, UP, DOWN }

/**
 * MotionDetector reads data as one byte per pixel in row-major order, at index x + width * y.
 */
class FrameData(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray)

/**
 * One camera frame: its luminance plane and its encoded image bytes.
 */
class ImageFrame(private val frame: FrameData, @JvmField val buffer: ByteBuffer) {
    fun getFrame() = frame

    /**
     * The copy is taken through a duplicate, so the buffer's position does not move and repeated
     * calls return the same bytes.
     */
    fun asByteArray(): ByteArray? = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }

    companion object {
        /**
         * A frame's encoded image and its luminance (the Y plane, or the decoded JPEG in gray).
         */
        fun fromImageProxy(image: ImageProxy): ImageFrame {
            // A null conversion result becomes an empty array, so the frame's buffer then has no
            // remaining bytes.
            val encoded = DimenUtils.imageProxyToByteArray(image) ?: ByteArray(0)
            val data = if (image.format == ImageFormat.JPEG) {
                // Decoding in grayscale yields one byte per pixel, the same layout as a Y plane.
                val gray = Imgcodecs.imdecode(MatOfByte(*encoded), Imgcodecs.IMREAD_GRAYSCALE)
                // total() is rows times columns, so a 640 x 480 JPEG gives 307200 bytes; the
                // native Mat is released once its bytes have been copied.
                ByteArray(gray.total().toInt()).also { gray.get(0, 0, it); gray.release() }
            } else {
                // For every other format, plane 0 is copied through a duplicate, so the proxy's
                // own buffer position is left unchanged.
                image.planes[0].buffer.duplicate().let { ByteArray(it.remaining()).also { bytes -> it.get(bytes) } }
            }
            // Width and height come from the proxy, not from the decoded Mat.
            return ImageFrame(FrameData(image.width, image.height, data), ByteBuffer.wrap(encoded))
        }
    }
}

class FaceImage(@JvmField val mat: Mat)

/**
 * The face screen as the presenters drive it.
 */
interface FacialRecognitionView {
    fun onCameraReady()
    fun onReferenceSaved(frame: ImageFrame?)
    fun onInitializing()
    fun onFaceDetected()
    fun onValidationFinished(success: Boolean)
    fun onFrameReceived(frame: ImageFrame?)
    fun showFaceAlert(listener: View.OnClickListener)
    fun onMotionWarning()
    fun onFaceDetectionWarning()
    fun hideOverlay()
    fun onMoveRequested(direction: FaceDirection)
    fun onFaceStateChanged(state: Int)
    fun onHeadDirectionChanged(direction: FaceDirection)
    fun onMotionCheckStarted(frame: ImageFrame?)

    // The presenter's calls, pointed at the screen's own.
    fun showStatus(code: Int) = onFaceStateChanged(code)
    /**
     * showMotionHint(false) does nothing; showMotionHint(true) always asks the user to move LEFT.
     */
    fun showMotionHint(show: Boolean) {
        if (show) onMoveRequested(FaceDirection.LEFT)
    }
    fun onMotionTimeout() = onMotionWarning()
    /**
     * clearStatus and resetViews do nothing unless the screen overrides them.
     */
    fun clearStatus() {}
    fun onFaceCaptured(frame: ImageFrame) = onFaceDetected()
    fun onCaptureFinished() = onCameraReady()
    fun onMotionCaptured(frame: ImageFrame) = onFrameReceived(frame)
    fun showReferenceFrame(frame: ImageFrame) = onReferenceSaved(frame)
    /**
     * The face argument is ignored here, and in onReferenceFaceReady, which passes null to
     * onMotionCheckStarted.
     */
    fun showReferenceFace(face: FaceImage?) = onMoveRequested(FaceDirection.LEFT)
    fun onReferenceFaceReady(face: FaceImage?) = onMotionCheckStarted(null)
    fun resetViews() {}
    fun showRetryButton(listener: View.OnClickListener) = showFaceAlert(listener)
}

interface FacialRecognitionPresenter {
    fun startDetection()
    fun restartDetection()
    fun onResume()
    fun onPause()
    fun processFrame(frame: ImageFrame)
}

interface FramePresenter {
    fun onStop()
    fun cancel()
    fun onImageReceived(imageFrame: ImageFrame)
}

/**
 * Tells the screen to look for the face again after a capture was dropped.
 */
class FaceCaptureCallbackImpl(private val view: FacialRecognitionView) {
    /**
     * The message is not read; the screen always receives state -1.
     */
    fun showMessage(message: Int?) = view.onFaceStateChanged(-1)
}

/**
 * Runs one face capture: a face check, a reference crop two seconds later with an eye check, then
 * the motion check that hands the frame to the screen.
 */
class VerificationPresenter(context: Context, view: FacialRecognitionView) :
    FacialRecognitionBasePresenter(context, view), FacialRecognitionPresenter {
    val callback = FaceCaptureCallbackImpl(view)

    override fun onMotionVerified() {}

    /**
     * The warning is shown before the validation is reported as failed.
     */
    override fun onFaceLost() {
        view.onFaceDetectionWarning()
        view.onValidationFinished(false)
    }

    override fun onFaceVerified() = setReferenceImageDelayed(null, null)

    /**
     * reset runs first, and only then does startFaceWaitTimer start.
     */
    override fun startDetection() {
        reset()
        startFaceWaitTimer()
    }

    /**
     * Unlike startDetection, this does not call startFaceWaitTimer.
     */
    override fun restartDetection() = reset()

    override fun onResume() {}

    /**
     * A pause resets the capture, while onResume does nothing, so the capture starts again only
     * through startDetection.
     */
    override fun onPause() = reset()

    override fun processFrame(frame: ImageFrame) = onImageReceived(frame)
}

/**
 * Runs the presenter's checks and timers off the camera thread.
 */
interface TaskRunner {
    /**
     * The returned id is the handle that cancel takes.
     */
    fun schedule(task: Runnable, delayMs: Int): Int?
    fun execute(task: Callable<Boolean>, onResult: Consumer<Boolean>, onError: Consumer<RuntimeException>, executor: Executor?)
    fun cancel(id: Int?)
}

class BackgroundTaskRunner : TaskRunner {
    /**
     * Pending checks, keyed by id; a check removes its own entry once it has run, and cancel
     * removes it as well.
     */
    @JvmField
    val futures: MutableMap<Int, Future<*>> = ConcurrentHashMap()

    /**
     * Each scheduled task has its own Timer, and the entry is removed when the task fires or is
     * cancelled.
     */
    @JvmField
    val timers: MutableMap<Int, Timer> = ConcurrentHashMap()

    /**
     * One counter serves both maps and starts handing out ids at 1, so an id names at most one
     * future or one timer, and cancel can try both maps.
     */
    private val ids = AtomicInteger()
    /**
     * A single thread, so checks without an executor run one at a time in the order they were
     * submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Runs the task on the main thread after the delay.
     */
    override fun schedule(task: Runnable, delayMs: Int): Int {
        val id = ids.incrementAndGet()
        timers[id] = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The entry is removed before the task is posted, so a cancel that comes after
                    // the timer fires finds nothing, and the task still runs.
                    timers.remove(id)
                    // The task runs on the main thread, so a delay of 500 means at least 500 ms
                    // plus the time the main queue takes.
                    main.post(task)
                }
            }, delayMs.toLong())
        }
        return id
    }

    /**
     * Runs the check on the worker thread (or the given executor) and hands its result to the
     * main thread.
     */
    override fun execute(task: Callable<Boolean>, onResult: Consumer<Boolean>, onError: Consumer<RuntimeException>, executor: Executor?) {
        val id = ids.incrementAndGet()
        val future = FutureTask {
            // runCatching catches any Throwable from the check, so a failure travels to onError
            // instead of escaping on the worker thread.
            val outcome = runCatching { task.call() }
            futures.remove(id)
            main.post {
                // A failure that is not a RuntimeException, such as an IOException from call(), is
                // wrapped in one as its cause.
                outcome.fold({ onResult.accept(it) }, { onError.accept(it as? RuntimeException ?: RuntimeException(it)) })
            }
        }
        // The future is stored before execute, so the removal inside the task always comes after
        // the put, even with an executor that runs the task inline.
        futures[id] = future
        (executor ?: worker).execute(future)
    }

    override fun cancel(id: Int?) {
        // cancel(false) does not interrupt a check that is already running, and because the
        // posting happens inside the task, that check's result still reaches onResult.
        futures.remove(id)?.cancel(false)
        timers.remove(id)?.cancel()
    }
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

    /**
     * Whether the region's luminance changed, on average, by more than 10 since it was stored.
     */
    fun detectMotion(imageFrame: ImageFrame): Boolean {
        // If nothing has been stored yet, the frame never counts as motion.
        val stored = pixels ?: return false
        val frame = imageFrame.getFrame()
        var difference = 0L
        var index = 0
        // The loops walk the region row by row, which is the order in which stored must hold its
        // values; stored needs at least regionWidth * regionHeight entries.
        for (y in regionTop until regionTop + regionHeight) for (x in regionLeft until regionLeft + regionWidth) {
            // Masking with 0xff turns the signed byte into 0 to 255, so byte -56 becomes 200.
            difference += Math.abs((frame.data[x + frame.width * y].toInt() and 0xff) - stored[index++])
        }
        // The average uses integer division: for a 10 x 10 region, a total of 1100 gives 11 and
        // counts as motion, while 1099 gives 10 and does not. If both the store and the region are
        // empty, the check stops before it divides by zero.
        return stored.isNotEmpty() && difference / stored.size > 10
    }
}

class Box(@JvmField val x1: Float, @JvmField val y1: Float, @JvmField val x2: Float, @JvmField val y2: Float) {
    override fun toString() = "Box($x1, $y1, $x2, $y2)"
}

class EyesMouthDetectionResult(@JvmField val modelInfo: String, @JvmField val eyeLeft: Box?, @JvmField val eyeRight: Box?, @JvmField val mouth: Box?)

class EyesStateResult(@JvmField val modelInfo: String, @JvmField val closed: Boolean)

/**
 * A Mat as the models take it: gray, resized to size x size, values from 0 to 1.
 */
internal fun grayFloats(image: Mat, size: Int): FloatArray {
    val gray = Mat()
    val resized = Mat()
    try {
        // A multi-channel input is taken as BGR; a single-channel one is copied, so the caller's
        // Mat is never changed.
        if (image.channels() > 1) Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY) else image.copyTo(gray)
        Imgproc.resize(gray, resized, Size(size.toDouble(), size.toDouble()))
        // Reading size * size bytes assumes an 8-bit Mat, one byte per pixel.
        val bytes = ByteArray(size * size).also { resized.get(0, 0, it) }
        // Each byte maps to 0..1, so 255 becomes 1.0 and 128 becomes about 0.502.
        return FloatArray(bytes.size) { (bytes[it].toInt() and 0xff) / 255f }
    } finally {
        // The finally block frees both temporary Mats even when OpenCV throws.
        gray.release()
        resized.release()
    }
}

/**
 * Finds the eyes and the mouth of a face, as boxes on its 128 x 128 form.
 */
class EyesMouthDetector(val interpreter: Interpreter) {
    /**
     * The buffer holds 128 * 128 = 16384 floats.
     */
    fun preprocess(face: Mat): FloatBuffer = FloatBuffer.wrap(grayFloats(face, 128))

    fun detect(input: FloatBuffer): EyesMouthDetectionResult {
        // Twelve outputs make three boxes of four coordinates each: left eye at 0..3, right eye at
        // 4..7, mouth at 8..11.
        val boxes = FloatArray(12)
        interpreter.run(input, boxes)
        // A negative first coordinate marks a part that was not found, and that part becomes null.
        fun box(i: Int) = if (boxes[i * 4] < 0) null else Box(boxes[i * 4], boxes[i * 4 + 1], boxes[i * 4 + 2], boxes[i * 4 + 3])
        return EyesMouthDetectionResult("EyesMouthDetector: ${interpreter.kind}", box(0), box(1), box(2))
    }
}

/**
 * Tells whether the eyes, given as two 24 x 24 crops, are closed.
 */
class EyeClassifier(val interpreter: Interpreter) {
    /**
     * Each eye becomes 24 * 24 = 576 floats.
     */
    fun preprocess(eye: Mat): FloatArray = grayFloats(eye, 24)

    fun classify(input: FloatBuffer): EyesStateResult {
        val closed = FloatArray(2)
        interpreter.run(input, closed)
        // The eyes count as closed if either output is above 0.5, so [0.3, 0.7] is closed and
        // [0.5, 0.2] is not.
        return EyesStateResult("EyeClassifier: ${interpreter.kind}", closed.any { it > 0.5f })
    }
}

/**
 * Loads the face models from the assets under uq_face/.
 */
class CoreInitializer(context: Context) {
    /**
     * Construction assigns the companion fields, so a second construction replaces both detectors;
     * reading them before any construction throws UninitializedPropertyAccessException.
     */
    init {
        eyesMouthDetector = EyesMouthDetector(Interpreter(loadModel(context, "uq_face/EYES_MOUTH"), Interpreter.Options()))
        eyeClassifier = EyeClassifier(Interpreter(loadModel(context, "uq_face/EYES_STATE"), Interpreter.Options()))
    }

    private fun loadModel(context: Context, path: String): ByteBuffer {
        // The whole asset is read into memory, and the stream is closed by use.
        val bytes = context.assets.open(path).use { it.readBytes() }
        // A direct buffer in native byte order is the form Interpreter accepts for a model held in
        // memory.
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

abstract class UseCase<P, Params> {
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

    /**
     * The token is sent as the Authorization value exactly as given, with no scheme added.
     */
    private fun auth(token: String) = mapOf("Authorization" to token)

    /**
     * The !! turns a null response into a NullPointerException, which post reports as an ERROR
     * view state.
     */
    override suspend fun validateFace(accessToken: String, matchLevel: Int, faceValidateRequest: FaceValidateRequest): String =
        apiClient.request("api/v2/face/validate?matchLevel=$matchLevel", ApiClient.Method.POST, auth(accessToken), faceValidateRequest, String::class.java)!!

    /**
     * queryString is appended after & only when it is non-empty: true with "a=1" gives
     * ?fullValidation=true&a=1, and an empty string gives ?fullValidation=true. It is inserted as
     * given, so it must already be URL-encoded.
     */
    suspend fun validateFaceWithQuery(token: String, fullValidation: Boolean, queryString: String, request: FaceValidateRequest): String =
        apiClient.request(
            "api/v2/face/validate?fullValidation=$fullValidation" + (if (queryString.isEmpty()) "" else "&$queryString"),
            ApiClient.Method.POST, auth(token), request, String::class.java
        )!!

    /**
     * The identifier becomes a path segment, and the image is wrapped in FaceValidateRequest, so
     * verify sends the same body shape as validate.
     */
    suspend fun verifyFace(token: String, matchLevel: Int, input: FaceVerifyInput): String =
        apiClient.request(
            "api/v2/face/verify/${input.enrollmentIdentifier}?matchLevel=$matchLevel",
            ApiClient.Method.POST, auth(token), FaceValidateRequest(input.image), String::class.java
        )!!

    /**
     * GET requests here carry no body.
     */
    suspend fun sessionStatus(token: String): String =
        apiClient.request("api/v2/session/status", ApiClient.Method.GET, auth(token), null, String::class.java)!!

    suspend fun accountRecoveryStatus(token: String, enrollmentIdentifier: String): String =
        apiClient.request("api/v2/account-recovery/$enrollmentIdentifier/status", ApiClient.Method.GET, auth(token), null, String::class.java)!!
}

/**
 * Each of these repositories passes a single call straight through to the provider.
 */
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
    /**
     * Each kind of call writes its answer into its own LiveData.
     */
    val validationResult = MutableLiveData<String>()
    val verificationResult = MutableLiveData<String>()
    val viewState = MutableLiveData<ViewState<Void?>>()
    val sessionStatus = MutableLiveData<String>()
    val accountRecoveryStatus = MutableLiveData<String>()

    /**
     * Runs one backend call; its answer goes to [result], a failure to the view state.
     */
    internal suspend fun post(result: MutableLiveData<String>, call: suspend () -> String) {
        try {
            result.postValue(call())
        } catch (e: Exception) {
            viewState.postValue(ViewState(ViewStatus.ERROR, error = e))
        }
    }
}

class FaceViewModelFactory internal constructor(
    private val faceDetectionRepository: FaceDetectionRepository,
    private val faceApiRepository: FaceApiRepository,
    private val faceValidateUseCase: FaceValidateUseCase,
    private val faceEnrollmentRepository: FaceEnrollmentRepository,
    private val faceValidationRepository: FaceValidationRepository
) : ViewModelProvider.Factory {
    /**
     * modelClass is never read; any request builds a FacialRecognitionViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FacialRecognitionViewModel(
        faceDetectionRepository, faceApiRepository, faceValidateUseCase, faceEnrollmentRepository, faceValidationRepository
    ) as T
}

/**
 * The scope is not read, and faceId goes into ValidateParams together with the token and the
 * request.
 */
class FaceValidateJob(val viewModel: FacialRecognitionViewModel, val token: String, val faceId: Int, val request: FaceValidateRequest) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.post(viewModel.validationResult) {
        viewModel.faceValidateUseCase.execute(FaceValidateUseCase.ValidateParams(token, faceId, request))
    }
}

class FaceValidateWithQueryJob(
    val viewModel: FacialRecognitionViewModel, val token: String, val fullValidation: Boolean, val queryString: String, val request: FaceValidateRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.post(viewModel.validationResult) {
        viewModel.faceValidationRepository.validate(token, fullValidation, queryString, request)
    }
}

class FaceVerifyJob(val viewModel: FacialRecognitionViewModel, val token: String, val faceId: Int, val input: FaceVerifyInput) :
    suspend (CoroutineScope) -> Unit {
    /**
     * faceId is passed to verify as its matchLevel.
     */
    override suspend fun invoke(scope: CoroutineScope) = viewModel.post(viewModel.verificationResult) {
        viewModel.faceApiRepository.verify(token, faceId, input)
    }
}

class FaceSessionStatusJob(val viewModel: FacialRecognitionViewModel, val token: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.post(viewModel.sessionStatus) { viewModel.faceDetectionRepository.sessionStatus(token) }
}

class AccountRecoveryFaceJob(val viewModel: FacialRecognitionViewModel, val token: String, val enrollmentIdentifier: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.post(viewModel.accountRecoveryStatus) {
        viewModel.faceEnrollmentRepository.accountRecoveryStatus(token, enrollmentIdentifier)
    }
}
