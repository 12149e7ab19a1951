package io.talbevo.sdk.face.tech5.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.viewModelScope
import com.google.common.util.concurrent.ListenableFuture
import io.talbevo.sdk.AccountRecoveryData
import io.talbevo.sdk.AccountRecoveryFaceJob
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.ErrorHandler
import io.talbevo.sdk.ErrorResponseCode
import io.talbevo.sdk.FaceCaptureCallbackImpl
import io.talbevo.sdk.FaceDirection
import io.talbevo.sdk.FaceInputData
import io.talbevo.sdk.FaceSessionStatusJob
import io.talbevo.sdk.FaceValidateJob
import io.talbevo.sdk.FaceValidateRequest
import io.talbevo.sdk.FaceValidateWithQueryJob
import io.talbevo.sdk.FaceVerifyInput
import io.talbevo.sdk.FaceVerifyJob
import io.talbevo.sdk.FacialRecognitionBasePresenter
import io.talbevo.sdk.FacialRecognitionBinding
import io.talbevo.sdk.FacialRecognitionConfiguration
import io.talbevo.sdk.FacialRecognitionPresenter
import io.talbevo.sdk.FacialRecognitionView
import io.talbevo.sdk.FacialRecognitionViewModel
import io.talbevo.sdk.HeadPose
import io.talbevo.sdk.ImageFrame
import io.talbevo.sdk.Logger
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.VerificationPresenter
import io.talbevo.sdk.ViewState
import io.talbevo.sdk.ViewStatus
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.core.view.custom.CustomProgressDialog
import io.talbevo.sdk.face.tech5.base.opengl.RajawaliHeadOverlayView
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class FacialRecognitionFragment : Fragment(), FacialRecognitionView, SensorEventListener {

    /**
     * Created on the first read of viewModelProperty, which happens in onCreate through
     * observeViewModel; the store comes from this fragment and the factory from PresenterFactory.
     */
    private val viewModel: Lazy<FacialRecognitionViewModel> =
        createViewModelLazy(FacialRecognitionViewModel::class, ViewModelStoreSupplier(FragmentSupplier(this)), PresenterFactory)
    private val viewModelProperty: FacialRecognitionViewModel
        private get() = viewModel.value
    /**
     * Reads the lateinit field, so using it before onCreate assigns sharedPreferences throws
     * UninitializedPropertyAccessException.
     */
    private val sprefs: PreferenceStore
        private get() = sharedPreferences
    private lateinit var sharedPreferences: PreferenceStore
    /**
     * A single-thread executor created in onViewCreated and shut down in onDestroy; FrameAnalyzer
     * runs on it, so frames are analyzed one at a time.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var imagePreview: Preview
    private lateinit var imageAnalysis: ImageAnalysis
    /**
     * Besides holding the bound camera, its initialization is the guard in initCameraProvider that
     * keeps the provider from being requested a second time.
     */
    private lateinit var camera: Camera
    private var frameAnalyzer: FrameAnalyzer? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var presenter: FacialRecognitionPresenter? = null
    /**
     * A portrait 720x1280 size, used as the preview target and as both the target and the maximum
     * for analysis.
     */
    private val targetResolution = Size(720, 1280)
    /**
     * Bytes of the saved reference frame. Null means there is no reference yet, which
     * onFrameReceived treats as a reason to reset and wait; onValidationFinished clears it.
     */
    private var imageBytes: ByteArray? = null
    /**
     * Counts only FACE_LIVENESS_FAILED and FACE_NO_MATCH errors and is compared with maxAttempts
     * in the observer, handleRetry and finishWithSessionStatus.
     */
    private var failedCount = 0
    /**
     * Set in onPause, so onResume binds again only after a real pause; on the first resume the
     * binding comes from bindCameraProvider instead.
     */
    private var isPaused = false
    private lateinit var facialRecognitionSpecification: FacialRecognitionConfiguration
    private lateinit var traceCategory: TraceCategory
    private var binding: FacialRecognitionBinding? = null
    private lateinit var sensorManager: SensorManager
    /**
     * Device pitch in degrees, from 0 up to but not including 360, rounded to two decimals and
     * updated on every sensor event; lastPitch is its snapshot at the moment the reference is
     * saved.
     */
    private var pitch = 0.0
    private var lastPitch = 0.0
    /**
     * The latest raw accelerometer and magnetic readings, kept so that every sensor event can
     * rebuild the rotation matrix from both.
     */
    private val accelerometerValues = FloatArray(3)
    private val magneticValues = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)
    /**
     * State of the running filter applied to linear acceleration events in onSensorChanged.
     */
    private val gravity = FloatArray(3)
    /**
     * One filtered acceleration vector per linear acceleration event. It is cleared when Start is
     * pressed and after each motion decision, so only samples from the current attempt are
     * integrated.
     */
    private val accelerometerData = ArrayList<FloatArray>()
    private var headOverlayView: RajawaliHeadOverlayView? = null
    /**
     * The quit dialog now shown, kept so that the next back press can dismiss it.
     */
    private var quitDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The host must be a VerificationActivity, otherwise the cast on the next line throws.
        super.onCreate(savedInstanceState)
        (requireActivity() as VerificationActivity).hideSystemBars()
        sharedPreferences = TalbevoSDK.appContainer.preferenceStore
        observeViewModel()
        // The callback is tied to this fragment's lifecycle. Answering yes calls
        // handleRetry(false), which either fetches a session status or cancels, depending on the
        // data and failedCount.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A quit dialog still open is replaced, so repeated back presses never stack them.
                quitDialog?.dismiss()
                val dialog = AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.uq_error_quit_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.uq_yes) { _: DialogInterface?, _: Int ->
                        handleRetry(false)
                    }
                    .setNegativeButton(R.string.uq_no) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                    .create()
                // The dialog window does not take input focus.
                dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                quitDialog = dialog
                dialog.show()
            }
        })
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The type of "data" sets the mode. AccountRecoveryData means account recovery and
        // FaceInputData means a face session; anything else requires a "key_facial_recognition"
        // argument, and the cast throws if that argument is absent.
        val data = arguments?.getParcelable<Parcelable>("data")
        if (data is AccountRecoveryData) {
            facialRecognitionSpecification = data.specification
            traceCategory = TraceCategory.ACCOUNT_RECOVERY
        } else if (data is FaceInputData) {
            facialRecognitionSpecification = data.specification
            traceCategory = TraceCategory.FACE_SESSION
        } else {
            facialRecognitionSpecification =
                this.arguments?.getParcelable<Parcelable>("key_facial_recognition") as FacialRecognitionConfiguration
            traceCategory = TraceCategory.ENROLLMENT
        }
        // Restoring the count keeps earlier failed attempts counting toward maxAttempts after the
        // fragment is recreated.
        if (savedInstanceState != null) {
            failedCount = savedInstanceState.getInt("failedCount")
        }
        presenter = VerificationPresenter(requireContext().applicationContext, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, and its root must be a RelativeLayout or the cast
        // in the binding throws.
        val view = layoutInflater.inflate(R.layout.uq_face_fragment_facial_recognition, null, false)
        // Holds the id being looked up, so when a lookup returns null the nested ifs fall through
        // with the id of the first missing view.
        var missingId = R.id.btnBack
        val btnBack = view.findViewById<ImageButton>(missingId)
        if (btnBack != null) {
            missingId = R.id.btnStart
            val btnStart = view.findViewById<ImageButton>(missingId)
            if (btnStart != null) {
                missingId = R.id.error_message
                val errorMessage = view.findViewById<TextView>(missingId)
                if (errorMessage != null) {
                    missingId = R.id.message
                    val message = view.findViewById<TextView>(missingId)
                    if (message != null) {
                        missingId = R.id.previewView
                        val previewView = view.findViewById<PreviewView>(missingId)
                        if (previewView != null) {
                            missingId = R.id.unobtrusive_message
                            val unobtrusiveMessage = view.findViewById<TextView>(missingId)
                            if (unobtrusiveMessage != null) {
                                missingId = R.id.view_stub
                                val viewStub = view.findViewById<ViewStub>(missingId)
                                if (viewStub != null) {
                                    binding = FacialRecognitionBinding(
                                        view as RelativeLayout, btnBack, btnStart, errorMessage, message,
                                        previewView, unobtrusiveMessage, viewStub
                                    )
                                    return binding!!.root
                                }
                            }
                        }
                    }
                }
            }
        }
        // The exception names that view's resource, for example the ID of error_message if only
        // that view is missing.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Routes to the back dispatcher, so the button opens the same quit dialog as the system
        // back.
        binding!!.btnBack.setOnClickListener { activity?.onBackPressed() }
        // Ignored until bindCameraUseCases has inflated the overlay. A press starts detection and
        // resets the pitch and samples so the new attempt does not use old motion data.
        binding!!.btnStart.setOnClickListener { view1: View ->
            if (headOverlayView == null) {
                return@setOnClickListener
            }
            presenter?.startDetection()
            view1.visibility = View.GONE
            binding!!.message.visibility = View.GONE
            binding!!.errorMessage.visibility = View.GONE
            resetOverlay()
            binding!!.unobtrusiveMessage.visibility = View.VISIBLE
            binding!!.unobtrusiveMessage.setText(getString(R.string.uq_face_facial_recognition_find_face))
            if (headOverlayView != null && headOverlayView!!.renderer.hasAnimatedObjects()) {
                headOverlayView!!.renderer.animatedObject.setDisplayed(true)
            }
            lastPitch = 0.0
            pitch = lastPitch
            accelerometerData.clear()
            // Records the start of the attempt; an empty string stands in when no session id is
            // stored.
            TracingExecutor.instance.trace(
                Trace(sprefs.getString("key_session_id") ?: "", traceCategory, TraceEvent.START, TraceStatus.SUCCESS, TracePage.FACE)
            )
        }
        // Posted so the preview view is attached before bindCameraProvider reads its display
        // rotation.
        binding!!.previewView.post { this.initCameraProvider() }
    }

    /**
     * Observe the viewModels to get the [ViewState] changes
     */
    private fun observeViewModel() {
        // Both results finish the activity with RESULT_OK and the result string in the "data"
        // extra.
        viewModelProperty.validationResult.observe(this) { result: String -> finishWithResult(result) }
        viewModelProperty.verificationResult.observe(this) { result: String -> finishWithResult(result) }
        // ErrorHandler gets the first try; the fragment shows its own dialogs only when
        // handleError returns null.
        viewModelProperty.viewState.observe(this) { state: ViewState<Void?> ->
            if (state.status == ViewStatus.ERROR) {
                Logger.debug(javaClass.name, state.error!!)
                val errorHandler = ErrorHandler(requireContext())
                if (errorHandler.handleError(requireActivity() as BaseActivity, state.error!!, false) == null) {
                    // The fallback title, used when the error is not an ApiException.
                    @StringRes var title = R.string.uq_error_something_wrong
                    if (state.error is ApiException) {

                        val error = (state.error as ApiException).errorMessage
                        // Maps the API message to a trace code; the raw message is attached to the
                        // trace only for unexpected errors.
                        val code: TraceStatusCode = when (error) {
                            "FACE_LIVENESS_FAILED" -> {
                                TraceStatusCode.FACE_LIVENESS_FAILED
                            }
                            "FACE_NO_MATCH" -> {
                                TraceStatusCode.FACE_NO_MATCH
                            }
                            else -> {
                                TraceStatusCode.UNEXPECTED_ERROR
                            }
                        }
                        TracingExecutor.instance.trace(
                            Trace(
                                sprefs.getString("key_session_id") ?: "", traceCategory, TraceEvent.COMPLETE, TraceStatus.FAILURE, TracePage.FACE, code,
                                if (TraceStatusCode.UNEXPECTED_ERROR == code) (state.error as ApiException).errorMessage else null
                            )
                        )
                        val message = (state.error as ApiException).errorMessage
                        // Only these two messages count as a failed attempt. With maxAttempts 3,
                        // the third such failure calls handleRetry(true) and shows no dialog.
                        if (message == "FACE_LIVENESS_FAILED" || message == "FACE_NO_MATCH") {
                            failedCount++
                            if (failedCount >= facialRecognitionSpecification.maxAttempts) {
                                handleRetry(true)
                                return@observe
                            }
                            val dialog = Dialog(requireContext())
                            dialog.setCancelable(false)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            if (message == "FACE_LIVENESS_FAILED") {
                                dialog.setContentView(R.layout.uq_face_dialog_face_liveness_failed)
                            } else {
                                dialog.setContentView(R.layout.uq_face_dialog_face_mismatch)
                            }
                            // The dialog is sized to 90 percent of the screen in each direction,
                            // for example 972x2160 on a 1080x2400 display.
                            val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
                            val height = (resources.displayMetrics.heightPixels * 0.9).toInt()
                            dialog.window?.setLayout(width, height)
                            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.show()
                            // Looked up after show(), once the content view is set; both dialog
                            // layouts must contain btnTryAgain. Try again restores the Start
                            // button and restarts the presenter's detection.
                            val btnTryAgain = dialog.findViewById<Button>(R.id.btnTryAgain)
                            btnTryAgain.setOnClickListener { _: View? ->
                                dialog.dismiss()
                                resetOverlay()
                                if (headOverlayView != null) {
                                    headOverlayView!!.startNewFaceDetection()
                                }
                                binding!!.btnStart.visibility = View.VISIBLE
                                binding!!.message.visibility = View.VISIBLE
                                presenter?.restartDetection()
                            }
                            // Dismisses the validation progress dialog before returning early.
                            CustomProgressDialog.instance?.dismiss()
                            return@observe
                        } else {
                            // Any other API message is mapped to a string resource; a null message
                            // throws here.
                            title = errorHandler.getErrorMessageRes(message!!)
                        }
                    }
                    // The OK button resets the screen the same way the try-again button does.
                    AlertDialog.Builder(requireActivity())
                        .setMessage(title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.uq_ok) { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                            resetOverlay()
                            if (headOverlayView != null) {
                                headOverlayView!!.startNewFaceDetection()
                            }
                            binding!!.btnStart.visibility = View.VISIBLE
                            binding!!.message.visibility = View.VISIBLE
                            presenter?.restartDetection()
                        }
                        .show()
                }
                // Reached on every error path that did not return earlier, including errors that
                // ErrorHandler handled.
                CustomProgressDialog.instance?.dismiss()
            } else if (state.status == ViewStatus.DONE) {
                clearProgress()
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
        // Both status results finish the activity as cancelled through finishWithSessionStatus.
        viewModelProperty.sessionStatus.observe(this) { result: String -> finishWithSessionStatus(result) }
        viewModelProperty.accountRecoveryStatus.observe(this) { result: String -> finishWithSessionStatus(result) }
    }

    private fun clearProgress(){

    }

    private fun finishWithResult(result: String) {
        clearProgress()
        val intent = Intent()
        intent.putExtra("data", result)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun finishWithSessionStatus(result: String) {
        clearProgress()
        val intent = Intent()
        intent.putExtra("key_session_status_data", result)
        // The result is always RESULT_CANCELED. The error is FACE_RECOGNITION_TOO_MANY_ATTEMPTS,
        // with its message formatted with maxAttempts, once failedCount has reached maxAttempts,
        // and USER_CANCELLED otherwise.
        if (failedCount >= facialRecognitionSpecification.maxAttempts) {
            intent.putExtra("key_error", ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS)
            intent.putExtra("key_error_message", getString(ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS.description, facialRecognitionSpecification.maxAttempts))
        } else {
            intent.putExtra("key_error", ErrorResponseCode.USER_CANCELLED)
        }
        activity?.setResult(Activity.RESULT_CANCELED, intent)
        activity?.finish()
    }

    /**
     * With no failed attempts the flow always cancels. With at least one, account recovery
     * enrollment and account-recovery face sessions launch a status job on IO, whose result comes
     * back through sessionStatus or accountRecoveryStatus; other cases end in failure if the limit
     * was hit and in cancellation otherwise. For example, failedCount 1 with a FaceInputData that
     * is not account recovery, after the user quits, calls finishCancelled.
     */
    private fun handleRetry(isMaxAttempts: Boolean) {
        if (failedCount > 0) {
            val data: Parcelable? = arguments?.getParcelable("data")
            if (data is AccountRecoveryData) {
                if (data.isEnrollment) {
                    if (!isMaxAttempts) {
                        // The progress dialog is shown only when the user quits, not when the
                        // attempt limit was reached.
                        showProgressDialog(getString(R.string.uq_fetching_result))
                    }
                    val faceViewModel = viewModelProperty
                    val token = (activity as BaseActivity).token
                    val enrollmentIdentifier = data.enrollmentIdentifier
                    faceViewModel.viewModelScope.launch(Dispatchers.IO, block = AccountRecoveryFaceJob(faceViewModel, token, enrollmentIdentifier))
                } else {
                    if (isMaxAttempts) {
                        finishWithFailure()
                    } else {
                        finishCancelled()
                    }
                }
            } else if (data is FaceInputData) {
                if (data.isAccountRecovery) {
                    if (!isMaxAttempts) {
                        showProgressDialog(getString(R.string.uq_fetching_result))
                    }
                    val faceViewModel = viewModelProperty
                    val token = (activity as BaseActivity).token
                    faceViewModel.viewModelScope.launch(Dispatchers.IO, block = FaceSessionStatusJob(faceViewModel, token))
                } else {
                    if (isMaxAttempts) {
                        finishWithFailure()
                    } else {
                        finishCancelled()
                    }
                }
            } else {
                if (isMaxAttempts) {
                    finishWithFailure()
                } else {
                    finishCancelled()
                }
            }
        } else {
            finishCancelled()
        }
    }

    /**
     * Reuses any fragment tagged "dialog" in the child manager, updating its text and its title
     * argument. Otherwise it adds a new non-cancelable CustomProgressDialog to the back stack and
     * publishes it as CustomProgressDialog.instance so error paths can dismiss it. The transaction
     * is committed in both branches.
     */
    private fun showProgressDialog(prgMessage: String) {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialog")
        if (prev != null) {
            val tvMessage = prev.view?.findViewById<TextView>(R.id.tvMessage)
            tvMessage?.text = prgMessage
            prev.arguments?.putString("title", prgMessage)
            val fragment = prev as DialogFragment
            // One still showing only gets the new text; showing it again would add it twice.
            if (!fragment.isAdded) fragment.show(fm, "dialog")
        } else {
            ft.addToBackStack(null)
            val dialog = CustomProgressDialog()
            val bundle = Bundle()
            bundle.putString("title", prgMessage)
            dialog.arguments = bundle
            dialog.isCancelable = false
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.uq_loading_dialog_style)
            ft.add(dialog, "dialog")
            CustomProgressDialog.instance = dialog
        }
        ft.commit()
    }

    private fun showMessage(@StringRes message: Int) {
        binding!!.unobtrusiveMessage.visibility = View.VISIBLE
        binding!!.unobtrusiveMessage.setText(message)
    }

    private fun showStatusMessage(@StringRes message: Int) {
        binding!!.unobtrusiveMessage.visibility = View.VISIBLE
        binding!!.unobtrusiveMessage.setText(message)
    }

    /**
     * Returns early until the provider future has resolved, for example when onResume runs first.
     * unbindAll comes first so that binding again after a pause does not add a second set of use
     * cases to the lifecycle.
     */
    private fun bindCameraUseCases() {
        val cameraSelector: CameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
        if (cameraProvider == null) {
            return
        }
        cameraProvider!!.unbindAll()
        camera = cameraProvider!!.bindToLifecycle(this, cameraSelector, imagePreview, imageAnalysis)
        imagePreview.setSurfaceProvider(binding!!.previewView.surfaceProvider)
        // The stub has a parent only until its first inflate, so the overlay is inflated once and
        // later rebinds keep the same one.
        if (binding!!.viewStub.parent != null) {
            val faceView = binding!!.viewStub.inflate()
            headOverlayView = faceView as RajawaliHeadOverlayView
        }
    }

    private fun finishCancelled() {
        clearProgress()
        activity?.setResult(Activity.RESULT_CANCELED)
        activity?.finish()
    }

    /**
     * Hands the too-many-attempts code and formatted message to the host activity's onResult
     * instead of finishing here.
     */
    private fun finishWithFailure() {
        (requireActivity() as BaseActivity).onResult(false, ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS,
            getString(ErrorResponseCode.FACE_RECOGNITION_TOO_MANY_ATTEMPTS.description, facialRecognitionSpecification.maxAttempts))
    }

    override fun onCameraReady() {
    }

    /**
     * The pitch snapshot is the baseline for the pitch check in onFrameReceived; a null frame
     * throws.
     */
    override fun onReferenceSaved(frame: ImageFrame?) {
        lastPitch = pitch
        imageBytes = frame?.asByteArray()!!
    }

    override fun onInitializing() {
        showMessage(R.string.uq_face_facial_recognition_init)
    }

    override fun onFaceDetected() {
        binding!!.unobtrusiveMessage.visibility = View.VISIBLE
        binding!!.unobtrusiveMessage.setText(R.string.uq_face_facial_recognition_face_detected)
    }

    /**
     * Clearing the reference makes the next frame take the no-reference path in onFrameReceived.
     */
    override fun onValidationFinished(success: Boolean) {
        imageBytes = null
        resetOverlay()
        binding!!.btnStart.visibility = View.VISIBLE
        binding!!.message.visibility = View.VISIBLE
        presenter?.restartDetection()
    }

    /**
     * A null frame throws. With no reference yet, it resets the presenter, shows the motion
     * warning (which also stops the sensors) and starts the motion wait timer. Otherwise it
     * estimates displacement from the recorded samples and decides whether to reject the capture
     * or validate it.
     */
    override fun onFrameReceived(frame: ImageFrame?) {
        val byteArray = frame?.asByteArray()!!
        if (imageBytes == null) {
            (presenter as FacialRecognitionBasePresenter).reset()
            onMotionWarning()
            (presenter as FacialRecognitionBasePresenter).startMotionWaitTimer()
        } else {
            // Integrates the recorded linear acceleration twice to estimate how far the device moved
            val dt = 0.1
            // Trapezoid rule, assuming samples 0.1 s apart. Two samples of [1,0,0] give sumVX 0.1
            // and sumDX 0.01, so net is 0.01 × 9.81 ≈ 0.098. With fewer than two samples the loop
            // does nothing and net is 0.
            var sumVX = 0.0
            var sumVY = 0.0
            var sumVZ = 0.0
            var sumDX = 0.0
            var sumDY = 0.0
            var sumDZ = 0.0
            run {
                var i = 1
                val n: Int = accelerometerData.size
                while (i < n) {
                    val aPrev: FloatArray = accelerometerData[i - 1]
                    val aCurr: FloatArray = accelerometerData[i]
                    sumVX += ((aPrev[0] + aCurr[0]) / 2) * dt
                    sumVY += ((aPrev[1] + aCurr[1]) / 2) * dt
                    sumVZ += ((aPrev[2] + aCurr[2]) / 2) * dt
                    sumDX += sumVX * dt
                    sumDY += sumVY * dt
                    sumDZ += sumVZ * dt
                    i++
                }
            }
            var net = Math.sqrt(sumDX * sumDX + sumDY * sumDY + sumDZ * sumDZ)
            net *= 9.81f
            // Rejects when the scaled displacement exceeds 2 or the pitch changed by more than 5
            // degrees, for example 350 to 356. Pitch lies between 0 and 360, so 359 against 1
            // compares as 358.
            if (net > 2 || Math.abs(Math.abs(lastPitch) - Math.abs(pitch)) > 5) {
                if (headOverlayView != null) {
                    headOverlayView!!.setHeadPose(HeadPose.AHEAD)
                }
                binding!!.errorMessage.visibility = View.VISIBLE
                // After 3 s, and only if the activity is still alive, hides the error, shows the
                // presenter's motion timeout message and returns the presenter to waiting for a
                // reference. The casts throw for other presenter or callback types.
                Handler(Looper.getMainLooper()).postDelayed({
                    val activity = activity
                    if (activity == null || activity.isFinishing) return@postDelayed
                    binding!!.errorMessage.visibility = View.GONE
                    val verificationPresenter = presenter as VerificationPresenter
                    (verificationPresenter.callback as FaceCaptureCallbackImpl).showMessage(verificationPresenter.motionTimeoutId)
                    verificationPresenter.state = FacialRecognitionBasePresenter.FacePresenterState.WAITING_FOR_REFERENCE_IMAGE
                }, 3000)
                lastPitch = 0.0
                accelerometerData.clear()
            } else {
                // From here on the sensors stay off until onMotionCheckStarted registers them
                // again.
                sensorManager.unregisterListener(this)
                lastPitch = 0.0
                accelerometerData.clear()
                showProgressDialog(getString(R.string.uq_validating_data))
                val data = arguments?.getParcelable<Parcelable>("data")
                // AccountRecoveryData verifies against the enrollment identifier, FaceInputData
                // validates with its faceId, and any other data validates with the specification's
                // fullValidation and queryString. Each result arrives through the LiveData
                // observed in observeViewModel.
                if (data is AccountRecoveryData) {
                    val faceVerifyInput = FaceVerifyInput(data.enrollmentIdentifier, imageBytes!!)
                    val faceViewModel = viewModelProperty
                    val token = (activity as BaseActivity).token
                    val faceId = data.specification.faceId
                    faceViewModel.viewModelScope.launch(Dispatchers.IO, block = FaceVerifyJob(faceViewModel, token, faceId, faceVerifyInput))
                } else {
                    val faceValidateRequest = FaceValidateRequest(imageBytes!!)
                    if (data is FaceInputData) {
                        val faceViewModel = viewModelProperty
                        val token = (activity as BaseActivity).token
                        val faceId = data.specification.faceId
                        faceViewModel.viewModelScope.launch(Dispatchers.IO, block = FaceValidateJob(faceViewModel, token, faceId, faceValidateRequest))
                    } else {
                        val faceViewModel = viewModelProperty
                        val token = (activity as BaseActivity).token
                        val specification = facialRecognitionSpecification
                        val fullValidation = specification.fullValidation
                        val queryString = specification.queryString
                        faceViewModel.viewModelScope.launch(Dispatchers.IO, block = FaceValidateWithQueryJob(faceViewModel, token, fullValidation, queryString, faceValidateRequest))
                    }
                }
            }
        }
    }

    override fun showFaceAlert(listener: View.OnClickListener) {
        // The click lambda reads dialog only when clicked, after the assignment below has set it.
        var dialog: Dialog? = null
        val view = layoutInflater.inflate(R.layout.uq_core_alert_scan, null)
        view.findViewById<TextView>(R.id.title).text = getString(R.string.uq_face_detection_alert_title)
        view.findViewById<TextView>(R.id.description).text =
            HtmlCompat.fromHtml(getString(R.string.uq_face_detection_alert_description), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val btnContinue = view.findViewById<Button>(R.id.btnContinue)
        // The dialog is dismissed before the caller's listener runs.
        btnContinue.setOnClickListener {
            dialog?.dismiss()
            listener.onClick(it)
        }
        btnContinue.text = getString(R.string.uq_face_try_again)
        val alertDialog = Dialog(requireActivity(), R.style.uq_dialog_theme)
        alertDialog.setContentView(view)
        alertDialog.setCancelable(false)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog = alertDialog
        alertDialog.show()
    }

    /**
     * This and onFaceDetectionWarning both show a warning, stop sensor updates and trace a
     * FACE_TIMEOUT failure.
     */
    override fun onMotionWarning() {
        showMessage(R.string.uq_face_facial_recognition_warning_motion_detection)
        sensorManager.unregisterListener(this)
        TracingExecutor.instance.trace(
            Trace(sprefs.getString("key_session_id") ?: "", traceCategory, TraceEvent.COMPLETE, TraceStatus.FAILURE, TracePage.FACE, TraceStatusCode.FACE_TIMEOUT)
        )
    }

    override fun onFaceDetectionWarning() {
        showMessage(R.string.uq_face_facial_recognition_warning_face_detection)
        sensorManager.unregisterListener(this)
        TracingExecutor.instance.trace(
            Trace(sprefs.getString("key_session_id") ?: "", traceCategory, TraceEvent.COMPLETE, TraceStatus.FAILURE, TracePage.FACE, TraceStatusCode.FACE_TIMEOUT)
        )
    }

    override fun hideOverlay() {
        headOverlayView?.removeRenderer()
    }

    /**
     * The direction is not used; one generic prompt is shown.
     */
    override fun onMoveRequested(direction: FaceDirection) {
        showStatusMessage(R.string.uq_face_facial_recognition_move)
    }

    /**
     * 1 to 4 choose the closer, further, center and look-straight prompts; -1, 0 and any other
     * value show the find-face prompt.
     */
    override fun onFaceStateChanged(state: Int) {
        when (state) {
            -1 -> showStatusMessage(R.string.uq_face_facial_recognition_find_face)
            1 -> showStatusMessage(R.string.uq_face_facial_recognition_move_closer)
            2 -> showStatusMessage(R.string.uq_face_facial_recognition_move_further)
            3 -> showStatusMessage(R.string.uq_face_facial_recognition_move_center)
            4 -> showStatusMessage(R.string.uq_face_facial_recognition_look_straight)
            else -> showStatusMessage(R.string.uq_face_facial_recognition_find_face)
        }
    }

    /**
     * Shows the animated object when there is one and sets the pose to DOWN whatever the
     * direction; the prompt becomes visible but its text is not changed.
     */
    override fun onHeadDirectionChanged(direction: FaceDirection) {
        if (headOverlayView != null && headOverlayView!!.renderer.hasAnimatedObjects()) {
            headOverlayView!!.renderer.animatedObject.setDisplayed(true)
        }
        binding!!.unobtrusiveMessage.visibility = View.VISIBLE
        headOverlayView?.setHeadPose(HeadPose.DOWN)
    }

    override fun onMotionCheckStarted(frame: ImageFrame?) {
        // Unregistering first keeps a repeated call from registering the listener twice. Each of
        // the three sensors is registered only if the device has it, at SENSOR_DELAY_UI.
        sensorManager.unregisterListener(this)
        val linearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        if (linearAcceleration != null) {
            sensorManager.registerListener(this, linearAcceleration, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_UI)
        }
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_UI)
        }
        val magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (magnetic != null) {
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Restarts the overlay's detection, hides the prompt and faces the head forward; the overlay
     * calls are skipped until the overlay has been inflated.
     */
    private fun resetOverlay() {
        if (headOverlayView != null) {
            headOverlayView!!.startNewFaceDetection()
        }
        binding!!.unobtrusiveMessage.visibility = View.GONE
        if (headOverlayView != null) {
            headOverlayView!!.setHeadPose(HeadPose.AHEAD)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun initCameraProvider() {
        // Once a camera has been bound, later view creations skip the request for a provider.
        if (this::camera.isInitialized) return
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main thread after the future completes.
        cameraProviderFuture.addListener({ bindCameraProvider(this, cameraProviderFuture) }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun bindCameraProvider(fragment: FacialRecognitionFragment, cameraProviderFuture: ListenableFuture<*>) {
        // The future has completed when this runs from the listener, so get() returns without
        // waiting. The presenter must already exist, since the analyzer is built from it.
        fragment.cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
        fragment.imagePreview = Preview.Builder()
            .setTargetResolution(targetResolution)
            .setTargetRotation(fragment.binding!!.previewView.display.rotation)
            .build()
        val analysis = ImageAnalysis.Builder()
            .setTargetResolution(targetResolution)
            .setMaxResolution(targetResolution)
            .setTargetRotation(fragment.binding!!.previewView.display.rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        fragment.frameAnalyzer = FrameAnalyzer(fragment.presenter!!)
        analysis.setAnalyzer(fragment.cameraExecutor, fragment.frameAnalyzer!!)
        fragment.imageAnalysis = analysis
        fragment.bindCameraUseCases()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onResume() {
        super.onResume()
        // Orientation stays locked while the screen is visible and is unlocked again in onPause.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        presenter!!.onResume()
        if (isPaused) {
            bindCameraUseCases()
            isPaused = false
        }
    }

    override fun onPause() {
        // Unbinds the camera and stops the sensors, then resets the overlay and shows the Start
        // button, so after resuming the user must press Start again.
        cameraProvider?.unbindAll()
        isPaused = true
        sensorManager.unregisterListener(this)
        super.onPause()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        presenter!!.onPause()
        resetOverlay()
        binding!!.btnStart.visibility = View.VISIBLE
        binding!!.message.visibility = View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("failedCount", failedCount)
    }

    /**
     * Runs on cameraExecutor. use() closes each ImageProxy after processFrame returns, which
     * CameraX needs before it delivers the next frame.
     */
    private class FrameAnalyzer(private val presenter: FacialRecognitionPresenter) : ImageAnalysis.Analyzer {

        @SuppressLint("UnsafeExperimentalUsageError")
        override fun analyze(image: ImageProxy) {
            image.use { imageProxy -> presenter.processFrame(ImageFrame.fromImageProxy(imageProxy)) }
        }
    }

    override fun onDestroyView() {
        if (headOverlayView != null) {
            // Releases the overlay renderer's resources along with the view.
            headOverlayView!!.renderer.release()
        }
        super.onDestroyView()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // A linear acceleration value v updates gravity to 0.2·gravity + 0.8·v and stores v minus
        // gravity. Starting from 0, two readings of 1.0 store 0.2 and then 0.04.
        if (event == null) return
        if (event.sensor.type == Sensor.TYPE_LINEAR_ACCELERATION) {
            val alpha = 0.8f
            gravity[0] = gravity[0] * (1 - alpha) + event.values[0] * alpha
            gravity[1] = gravity[1] * (1 - alpha) + event.values[1] * alpha
            gravity[2] = (1 - alpha) * gravity[2] + event.values[2] * alpha
            val linearAccel = floatArrayOf(event.values[0] - gravity[0], event.values[1] - gravity[1], event.values[2] - gravity[2])
            accelerometerData.add(linearAccel)

        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.size)
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, magneticValues.size)
        }
        // Every event rebuilds the rotation matrix from the latest accelerometer and magnetic
        // readings, so pitch changes on any of the three sensors.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)
        val orientation = SensorManager.getOrientation(rotationMatrix, orientationAngles)
        // The pitch from getOrientation, in radians, is shifted into 0 to 360, so −10° becomes
        // 350. It is then rounded to two decimals, so 12.3456 becomes 12.35.
        val degreesPitch = (Math.toDegrees(orientation[1].toDouble()) + 360) % 360
        pitch = Math.rint(degreesPitch * 100.0) / 100.0
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

}
