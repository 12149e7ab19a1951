/*
 * Runs a back-camera CameraX preview whose frames go to a document-scan analyzer, and drives the
 * scan, review, success and error screens around it. onViewCreated creates a single-thread
 * executor and a Scan from the navigation args. Without an exception argument, it posts camera
 * setup: the provider future's listener builds Preview and ImageAnalysis on the main thread,
 * attaches a new DocumentScanAnalyzer on the executor, and binds both use cases to the fragment's
 * lifecycle. With an exception argument, it shows a non-cancelable error dialog and starts the
 * camera only after Continue is tapped. onPause unbinds the camera and onResume rebinds it, unless
 * loading is unfinished or the camera permission is missing. A back-press callback swallows back
 * presses except those started by the cancel button.
 */
package io.talbevo.sdk.scanner.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavArgsLazy
import androidx.navigation.Navigation
import io.talbevo.sdk.DimenUtils
import io.talbevo.sdk.DocumentScanAnalyzer
import io.talbevo.sdk.DocumentSide
import io.talbevo.sdk.ErrorHandler
import io.talbevo.sdk.FragmentCameraBinding
import io.talbevo.sdk.PhotoPosition
import io.talbevo.sdk.R
import io.talbevo.sdk.ScanFragmentArgs
import io.talbevo.sdk.ScannerExecutorHelper
import io.talbevo.sdk.BorderDrawable
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.scanner.domain.model.Scan

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

import pl.droidsonroids.gif.GifDrawable

/**
 * Camera, cameraControl, cameraInfo, imagePreview, imageAnalysis and scannerAnalyzer are lateinit
 * and are only assigned once bindCameraUseCases and bindCamera have run, so code that reads them
 * must run after camera setup.
 */
internal class CameraFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! below assumes the view
     * currently exists.
     */
    internal var binding: FragmentCameraBinding? = null
    /**
     * Created in onViewCreated and shut down in both onDestroyView and onDestroy;
     * ExecutorService.shutdown tolerates repeated calls.
     */
    internal lateinit var cameraExecutor: ExecutorService
    /**
     * A portrait target shared by preview and analysis; CameraX treats it as a target and may pick
     * a nearby supported size.
     */
    private val targetResolution = Size(1080, 1920)
    lateinit var cacheDir: File
    private lateinit var imagePreview: Preview
    private lateinit var imageAnalysis: ImageAnalysis
    private lateinit var cameraControl: CameraControl
    private lateinit var cameraInfo: CameraInfo
    private lateinit var camera: Camera
    /**
     * Built in onViewCreated with both image paths null; showScanResult later reads frontImage or
     * backImage from it.
     */
    lateinit var scan: Scan
    private lateinit var scannerAnalyzer: DocumentScanAnalyzer
    private var errorDialog: Dialog? = null
    /**
     * Picks which image the review shows and which analyzer step onContinueClick triggers.
     */
    var documentFacing = DocumentSide.FRONT
    /**
     * Set only by onPause, so the first onResume does not bind; the first binding comes from the
     * setup posted in onViewCreated.
     */
    private var isPaused: Boolean = false
    private var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * When true, the back callback lets the next back press through instead of consuming it.
     */
    private var isBackRequested = false
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Resolved on first access; throws IllegalStateException if the fragment has no arguments
     * bundle.
     */
    private val args: ScanFragmentArgs by NavArgsLazy(ScanFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }


    private fun retryCameraSetup() {
        initCameraProvider()
    }

    /**
     * Posting to the preview view defers setup until the view is attached, because
     * bindCameraUseCases reads previewView.display.rotation.
     */
    private fun onAlertContinueClick(view: View) {
        errorDialog?.dismiss()
        binding!!.previewView.post { startCameraSetup() }
    }

    private fun startCameraSetup() {
        initCameraProvider()
    }

    /**
     * Called from the future's listener, so get() returns the completed provider without blocking.
     * Each call builds fresh use cases at the current display rotation and replaces
     * scannerAnalyzer with a new instance.
     */
    private fun bindCameraUseCases(cameraProviderFuture: Future<ProcessCameraProvider>) {
        cameraProvider = cameraProviderFuture.get()

        // Image preview
        imagePreview = Preview.Builder()
            .setTargetResolution(targetResolution)
            .setTargetRotation(binding!!.previewView.display.rotation)
            .build()

        // Image analysis
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(targetResolution)
            .setTargetRotation(binding!!.previewView.display.rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .apply {
                // The analyzer receives the args, this fragment, and the components held by
                // ScannerExecutorHelper; onResume only proceeds to the camera once that helper's
                // state is DONE.
                scannerAnalyzer = DocumentScanAnalyzer(
                    args,
                    this@CameraFragment,
                    ScannerExecutorHelper.segmentationModel,
                    ScannerExecutorHelper.cardSideClassifier,
                    ScannerExecutorHelper.cardQualityClassifier,
                    ScannerExecutorHelper.faceDetector,
                    ScannerExecutorHelper.glareDetector,
                    ScannerExecutorHelper.idClassifier,
                )
                // Analysis runs on cameraExecutor, off the main thread; with KEEP_ONLY_LATEST,
                // frames that arrive while the analyzer is busy are dropped and only the newest is
                // kept.
                setAnalyzer(
                    cameraExecutor,
                    scannerAnalyzer
                )
            }

        // unbindAll first, so use cases from an earlier setup, such as a retry from the error
        // dialog, are not still attached when the new ones bind.
        cameraProvider?.run {
            unbindAll()
            bindCamera()
        }
    }

    /**
     * Returns from review to the live camera UI and asks the analyzer to reset its scan state.
     */
    private fun onRescanClick(view: View) {
        binding!!.cameraUiContainer.root.visibility = View.VISIBLE
        binding!!.cameraReviewContainer.root.visibility = View.GONE
        scannerAnalyzer.resetScanUi()
    }

    /**
     * The front side finishes through onCaptureFinished; every other side goes through
     * completeBackSide.
     */
    private fun onContinueClick(view: View) {
        binding!!.cameraUiContainer.root.visibility = View.VISIBLE
        binding!!.cameraReviewContainer.root.visibility = View.GONE
        if (documentFacing == DocumentSide.FRONT) {
            scannerAnalyzer.onCaptureFinished()
        } else {
            scannerAnalyzer.completeBackSide()
        }
    }

    // Select back camera as a default
    private fun bindCamera() {
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        // The fragment is the lifecycle owner, so CameraX opens and closes the camera as the
        // fragment starts and stops; the let block is skipped when no provider is set.
        cameraProvider?.bindToLifecycle(
            this, cameraSelector, imagePreview, imageAnalysis
        )?.let {
            camera = it
            cameraControl = it.cameraControl
            cameraInfo = it.cameraInfo
            // The surface provider is attached after binding, and the torch observer is registered
            // on the new CameraInfo.
            imagePreview.setSurfaceProvider(binding!!.previewView.surfaceProvider)
            observeTorchState()

            // Records a START trace for the scan page each time binding succeeds, including
            // rebinding after a pause.
            TracingExecutor.instance.trace(
                Trace(
                    (requireActivity() as ScannerActivity).sessionId,
                    TraceCategory.ENROLLMENT,
                    TraceEvent.START,
                    TraceStatus.SUCCESS,
                    TracePage.SCAN,
                    documentType = args.document.documentType
                )
            )
        }
    }

    /**
     * Switches to the review layout and frames the captured image for the current side inside a
     * white rounded border.
     */
    fun showScanResult() {
        binding!!.cameraUiContainer.root.visibility = View.GONE
        binding!!.cameraReviewContainer.root.visibility = View.VISIBLE
        binding!!.backgroundImage.visibility = View.VISIBLE

        val file =
            if (documentFacing == DocumentSide.FRONT) scan.frontImage else scan.backImage
        val bitmap = BitmapFactory.decodeFile(file)
        val bitmapContainerMargins = DimenUtils.dpToPx(3)
        // Example: screen width 1080 px, and dpToPx(40) returns 110, gives bitmapWidth = 970.
        val bitmapWidth =
            (resources.displayMetrics.widthPixels - DimenUtils.dpToPx(20 * 2)).toFloat()
        val aspectRatio = (bitmap.width.toFloat() / bitmap.height).toDouble()
        val documentIdAspectRatio = 1.537629629629629
        val documentResidenceAspectRatio = 1.696148148148148
        // Aspect ratios strictly between the two bounds divide by 1.585185…, others by 1.420454…;
        // for 970 px, aspect 1.6 gives about 611.9 px and aspect 1.3 gives about 682.9 px.
        val bitmapHeight = if (aspectRatio > documentIdAspectRatio
            && aspectRatio < documentResidenceAspectRatio
        ) {
            (bitmapWidth / 1.585185185185185).toFloat()
        } else {
            (bitmapWidth / 1.420454545454545).toFloat()
        }
        // ScaleToFit.CENTER scales uniformly to fit inside the target. Example: a 1600x1000 bitmap
        // into 970x611.9 uses scale min(0.606, 0.612) = 0.606 and comes out about 970x606.
        val resizeMatrix = Matrix().apply {
            setRectToRect(
                RectF(
                    0f, 0f, bitmap.width.toFloat(),
                    bitmap.height.toFloat()
                ),
                RectF(
                    0f, 0f, bitmapWidth,
                    bitmapHeight
                ),
                Matrix.ScaleToFit.CENTER
            )
        }
        val resizedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width,
            bitmap.height, resizeMatrix, true
        )
        // Adds the margin on every side so the image can sit inset inside the frame.
        val resultBitmap = Bitmap.createBitmap(
            (resizedBitmap.width + bitmapContainerMargins * 2),
            resizedBitmap.height + bitmapContainerMargins * 2, resizedBitmap.config
        )
        // Fills the whole bitmap with a white rounded rectangle (10 px radii), then draws the
        // image offset by the margin, leaving a white border around it.
        Canvas(resultBitmap).apply {
            drawColor(Color.TRANSPARENT)
            drawRoundRect(RectF(0F, 0F, this.width.toFloat(), this.height.toFloat()),
                10f, 10f, Paint().apply {
                    style = Paint.Style.FILL
                    color = Color.WHITE
                    isAntiAlias = true
                })
            drawBitmap(
                resizedBitmap,
                bitmapContainerMargins * 1f,
                bitmapContainerMargins * 1f,
                null
            )
        }
        binding!!.cameraReviewContainer.scanImage.setImageBitmap(resultBitmap)
        val borderDrawable = BorderDrawable(Color.WHITE, 3)
        binding!!.cameraReviewContainer.arrowDown.setImageDrawable(borderDrawable)
        // Compares enum names because documentFacing and photoSide are different types; a null
        // documentType or photoSide never matches, so the face layout is hidden.
        if (documentFacing.name == scan.document.documentType?.photoSide?.name) {
            val borderDrawable = BorderDrawable(Color.WHITE, 1)
            binding!!.cameraReviewContainer.arrowUp.setImageDrawable(borderDrawable)
            val params = binding!!.cameraReviewContainer.scanImage.layoutParams
            // Scales the framed bitmap's height to the available width, e.g. a 976x612 result at
            // 970 px width gives an image view height of 608.
            params.height = ((resources.displayMetrics.widthPixels -
                    DimenUtils.dpToPx(20 * 2)) * 1.0f / (resultBitmap.width * 1.0f) * resultBitmap.height).toInt()
            binding!!.cameraReviewContainer.scanImage.layoutParams = params
            binding!!.cameraReviewContainer.faceLayout.visibility = View.VISIBLE
            // LEFT maps to START and CENTER to CENTER_HORIZONTAL; any other value, including null,
            // falls through to END.
            if (scan.document.documentType?.photoPosition == PhotoPosition.LEFT) {
                binding!!.cameraReviewContainer.faceLayout.gravity = Gravity.START
            } else if (scan.document.documentType?.photoPosition == PhotoPosition.CENTER) {
                binding!!.cameraReviewContainer.faceLayout.gravity = Gravity.CENTER_HORIZONTAL
            } else {
                binding!!.cameraReviewContainer.faceLayout.gravity = Gravity.END
            }
        } else {
            binding!!.cameraReviewContainer.faceLayout.visibility = View.GONE
        }
        // The review screen's back button reuses the rescan path through onCaptureClick.
        binding!!.cameraReviewContainer.btnBack.setOnClickListener(this::onCaptureClick)
        binding!!.cameraReviewContainer.btnRescan.setOnClickListener(this::onRescanClick)
        binding!!.cameraReviewContainer.btnContinue.setOnClickListener(this::onContinueClick)
    }

    /**
     * Hides the scan view and plays the done animation; the cast assumes that drawable resource
     * inflates as a GifDrawable.
     */
    fun showSuccessState() {
        binding!!.cameraUiContainer.scanView.visibility = View.GONE
        binding!!.cameraUiContainer.successView.visibility = View.VISIBLE
        binding!!.backgroundImage.visibility = View.VISIBLE

        R.drawable.uq_core_animation_done.apply {
            binding!!.cameraUiContainer.imageView.setImageResource(this)
            (binding!!.cameraUiContainer.imageView.drawable as GifDrawable).start()
        }

        binding!!.cameraUiContainer.textView.text =
            getString(R.string.uq_scan_done_message_single_side)
    }

    /**
     * The listener runs on the main executor, so use-case building and binding happen on the UI
     * thread.
     */
    private fun initCameraProvider() {
        ProcessCameraProvider.getInstance(requireContext()).also { cameraProviderFuture ->
            cameraProviderFuture.addListener(
                { bindCameraUseCases(cameraProviderFuture) },
                ContextCompat.getMainExecutor(requireContext())
            )
        }
    }

    /**
     * A null singleSideDocument takes the two-sided branch, which formats the side's description
     * string into the scan message.
     */
    @SuppressLint("ResourceType")
    fun updateScanMessage() {
        if (args.document.documentType?.singleSideDocument == true) {
            binding!!.cameraUiContainer.description.text =
                getString(R.string.uq_scan_message_single_side)
        } else {
            val scanTextFormat = getString(R.string.uq_scan_message)
            val side = getString(documentFacing.descriptionRes)
            val scanText = String.format(scanTextFormat, side)
            binding!!.cameraUiContainer.description.text = scanText
        }
    }

    /**
     * Wires the live-camera buttons, sets the initial scan message, and loads the background
     * image; it runs on both the normal and the error path.
     */
    @SuppressLint("ResourceType")
    private fun setupViews() {
        // Set up button click listeners.
        binding!!.cameraUiContainer.btnBack.setOnClickListener(this::onCancelClick)

        binding!!.cameraUiContainer.btnToggleFlash.setOnClickListener(this::onFlashClick)

        updateScanMessage()


        binding!!.backgroundImage.setImageBitmap(
            BitmapFactory.decodeResource(
                requireContext().resources,
                R.drawable.black_bg
            )
        )
    }

    /**
     * Observing with viewLifecycleOwner removes the observer when the view is destroyed.
     */
    private fun observeTorchState() {
        cameraInfo.torchState.observe(viewLifecycleOwner) {
            onTorchStateChanged(it)
        }
    }

    /**
     * Any state other than ON, including null, shows the flashlight-off icon.
     */
    private fun onTorchStateChanged(torchState: Int?) {
        if (torchState == TorchState.ON) {
            binding!!.cameraUiContainer.btnToggleFlash.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.uq_scan_ic_flashlight_on
                )
            )
        } else {
            binding!!.cameraUiContainer.btnToggleFlash.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.uq_scan_ic_flashlight_off
                )
            )
        }
    }

    /**
     * Raising the flag before dispatching makes the callback registered in onResume pass this
     * press through.
     */
    private fun onCancelClick(view: View) {
        isBackRequested = true
        requireActivity().onBackPressed()
    }

    /**
     * Toggles from the current LiveData value; a null value counts as off and turns the torch on.
     */
    private fun onFlashClick(view: View) {
        if (cameraInfo.torchState.value == TorchState.ON) {
            cameraControl.enableTorch(false)
        } else {
            cameraControl.enableTorch(true)
        }
    }

    /**
     * Delegates to the rescan button so both paths share onRescanClick.
     */
    private fun onCaptureClick(view: View) {
        binding!!.cameraReviewContainer.btnRescan.performClick()
    }

    /**
     * System bars are hidden here and in onResume, and shown again in onDetach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as ScannerActivity).hideSystemBars()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without the container, using the fragment's own layoutInflater instead of the
        // inflater argument.
        return FragmentCameraBinding.inflate(layoutInflater)
        .also {
            binding = it
        }.root
    }

    /**
     * Analyzer resources are released only if camera setup got as far as creating the analyzer;
     * dialogs and the back callback are cleared in every case.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        if (::scannerAnalyzer.isInitialized) {
            scannerAnalyzer.soundPool.release()
            scannerAnalyzer.messageDialog?.dismiss()
            scannerAnalyzer.timer.cancel()
        }
        errorDialog?.dismiss()
        onBackPressedCallback?.remove()
    }

    /**
     * After this, any binding!! access throws until a new view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        (requireActivity() as ScannerActivity).showSystemBars()
    }

    /**
     * Unbinding stops frames and the preview while paused; isPaused tells onResume to rebind.
     */
    override fun onPause() {
        cameraProvider?.unbindAll()
        isPaused = true
        onBackPressedCallback?.remove()
        super.onPause()
    }


    /**
     * If ScannerExecutorHelper has not finished loading, the fragment either goes back or opens
     * the progress dialog. It then returns before the permission check and callback registration.
     */
    override fun onResume() {
        super.onResume()

        if (ScannerExecutorHelper.state != ScannerExecutorHelper.LoaderState.DONE) {
            if (args.document.isHelpPageVisible) {
                isBackRequested = true
                requireActivity().onBackPressed()
            } else {
                Navigation.findNavController(
                    requireActivity(), R.id.container
                ).navigate(ActionOnlyNavDirections(R.id.action_camera_to_progress_dialog))
            }
            return
        }

        // Request camera permissions
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without camera permission, nothing binds here and the permissions screen opens
            // instead.
            Navigation.findNavController(
                requireActivity(), R.id.container
            ).navigate(ActionOnlyNavDirections(R.id.action_camera_to_permissions))
        } else if (isPaused) {
            // Rebinds the existing use cases; if setup never ran, cameraProvider is still null,
            // and bindCamera does nothing.
            bindCamera()
            isPaused = false
        }

        isBackRequested = false
        // A new enabled callback is registered on each resume and removed in onPause and onStop.
        // It consumes back presses unless isBackRequested is set; in that case it disables itself
        // and dispatches again, so the next handler runs.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isBackRequested) {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(onBackPressedCallback!!) // Register back press callback.

        (requireActivity() as ScannerActivity).hideSystemBars()
    }

    override fun onStop() {
        super.onStop()
        onBackPressedCallback?.remove()
    }

    @SuppressLint("MissingPermission", "InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A dedicated subfolder of the app cache; mkdirs is harmless when it already exists.
        cacheDir = File(requireContext().cacheDir, "io.talbevo.sdk")
        cacheDir.mkdirs()


        scan = args.document.run {
            Scan(this, null, null)
        }

        // The exception argument selects between starting the camera now and showing the error
        // dialog first.
        if (args.exception == null) {

            binding!!.previewView.post { retryCameraSetup() }

        } else {

            // Only SCAN_DOCUMENT_EXPIRED gets a title from ErrorHandler; every other message uses
            // the generic failure title. The casts expect an ApiException.
            val errorMsg = when ((args.exception as ApiException).errorMessage) {
                "SCAN_DOCUMENT_EXPIRED" -> ErrorHandler(requireContext())
                    .getErrorMessageRes((args.exception as ApiException).errorMessage)
                else -> R.string.uq_scan_error_failed
            }

            @SuppressLint("InflateParams")
            val alert = layoutInflater.inflate(R.layout.uq_core_alert_scan, null)

            alert.findViewById<TextView>(R.id.title).text = getString(
                errorMsg
            )

            // Newlines are replaced with <br> because HTML rendering collapses plain line breaks.
            alert.findViewById<TextView>(R.id.description).text =
                when ((args.exception as ApiException).errorMessage) {
                    "SCAN_DOCUMENT_NOT_RECOGNIZED" -> {
                        HtmlCompat.fromHtml(
                            getString(R.string.uq_scan_error_document_identify).replace(
                                "\n",
                                "<br>"
                            ), 63
                        )
                    }
                    "SCAN_DOCUMENT_EXPIRED" -> {
                        getString(R.string.uq_scan_error_expired)
                    }
                    "SCAN_DOCUMENT_AGE_VERIFICATION_FAILED" -> {
                        // The age-verification message is formatted with the document's
                        // minimumAge.
                        getString(R.string.uq_scan_error_age_verification, args.document.minimumAge)
                    }
                    else -> ErrorHandler(requireContext())
                        .getErrorMessageRes((args.exception as ApiException).errorMessage)
                        .let { getString(it.toString().toInt()) }
                }

            with(alert.findViewById<Button>(R.id.btnContinue)) {
                setOnClickListener(this@CameraFragment::onAlertContinueClick)
                text = getString(R.string.uq_scan_event_alert_btn)
            }

            // Non-cancelable, so only the Continue button closes it, which then starts camera
            // setup; the transparent window background lets the custom layout's own shape show.
            val alertDialog = Dialog(requireActivity(), R.style.uq_dialog_theme).apply {
                setContentView(alert)
                setCancelable(false)
                window?.run {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            }

            // Kept so onAlertContinueClick and onDestroy can dismiss it.
            errorDialog = alertDialog
            alertDialog.show()

            // Records the failed completion, mapping the four known messages to their status codes
            // and anything else to UNEXPECTED_ERROR.
            TracingExecutor.instance.trace(
                Trace(
                    (requireActivity() as ScannerActivity).sessionId,
                    TraceCategory.ENROLLMENT,
                    TraceEvent.COMPLETE,
                    TraceStatus.FAILURE,
                    TracePage.SCAN,
                    statusCode = when ((args.exception as ApiException).errorMessage) {
                        "SCAN_DOCUMENT_NOT_RECOGNIZED" -> {
                            TraceStatusCode.SCAN_DOCUMENT_NOT_RECOGNIZED
                        }
                        "SCAN_DOCUMENT_EXPIRED" -> {
                            TraceStatusCode.SCAN_DOCUMENT_EXPIRED
                        }
                        "SCAN_DOCUMENT_AGE_VERIFICATION_FAILED" -> {
                            TraceStatusCode.SCAN_DOCUMENT_AGE_VERIFICATION_FAILED
                        }
                        "SCAN_DOCUMENT_FRONT_BACK_MISMATCH" -> {
                            TraceStatusCode.SCAN_DOCUMENT_FRONT_BACK_MISMATCH
                        }
                        else -> {
                            TraceStatusCode.UNEXPECTED_ERROR
                        }
                    },
                    documentType = args.document.documentType
                )
            )
        }

        setupViews()

    }
}
