/*
 * Runs CameraX frames through a chain of quality checks and model classifiers, then saves the
 * first acceptable frame of each document side as a JPEG. The flow is analyze, then bitmapToMat
 * and rotation, then submitFrame, then processFrame on a single worker thread. processFrame
 * applies segmentation, warm-up, brightness, blur, face, glare and classification gates in that
 * order. A passing frame goes to saveCapturedImage, which drives the UI either to a flip prompt
 * for the back side or to the result screen. The captured and messageShowing flags pause analysis
 * until resetScanUi or the dialog timer clears them.
 */
package io.talbevo.sdk

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.navigation.Navigation
import io.talbevo.sdk.scanner.view.CameraFragment
import io.talbevo.sdk.scanning.n.ScanningProcessor
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfInt
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

/**
 * Each model executor is invoked on the worker thread; segmentation runs for every processed
 * frame, and each later model runs only if the earlier gates pass.
 */
internal class DocumentScanAnalyzer(
    val args: ScanFragmentArgs,
    var fragment: CameraFragment,
    private val imageSegmentationModelExecutor: CardSegmentationModel,
    private val cardSideClassifierModelExecutor: CardSideClassifierModel,
    private val blurDetectionModelExecutor: BlurDetectionModel,
    private val faceDetectionModelExecutor: FaceDetectionModel,
    private val glareDetectionModelExecutor: GlareDetectionModel,
    private val idClassifierModelExecutor: IdClassifierModel
) : ImageAnalysis.Analyzer {

    // Both flags are read on the analysis thread and cleared from the timer or main thread.
    @Volatile
    private var messageShowing = false

    /**
     * Set just before saving a capture, so that processFrame ignores frames until resetScanUi
     * clears it after the flip.
     */
    @Volatile
    private var captured: Boolean = false
    internal var messageDialog: Dialog? = null
    /**
     * Counts rejected blurry frames so the blur message appears only every tenth rejection; it is
     * reset on capture and on resetScanUi.
     */
    private var blurFrameCount: Int = 0
    private var warmupFrameCount: Int = 0
    /**
     * With a limit of 2, the first two frames that segment successfully after a reset are
     * discarded, and the third is the first one evaluated.
     */
    private val warmupFrameLimit: Int = 2

    /**
     * A single stream is enough, because the only sound played is the capture beep.
     */
    internal val soundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * The sound loads asynchronously; playBeepAndVibrate uses the returned id.
     */
    private var beepSoundId: Int = soundPool.load(
        fragment.requireContext(),
        R.raw.beep,
        1
    )
    /**
     * A single Timer thread runs every dialog-dismissal task scheduled by showMessageDialog.
     */
    internal val timer = Timer()

    @SuppressLint("UnsafeExperimentalUsageError")
    override fun analyze(image: ImageProxy) {
        // use closes the ImageProxy when the block ends, after its bytes have been decoded into a
        // Mat, so CameraX can deliver further images.
        image.use { toAnalyze ->
            val bmap: Mat? = bitmapToMat(image)
            bmap?.let {
                val rotation = toAnalyze.imageInfo.rotationDegrees

                if (rotation != 0) {
                    // Rotating clockwise by rotationDegrees makes the frame upright; for example,
                    // 270 maps to one counter-clockwise quarter turn.
                    val matRotateTo = when (rotation) {
                        90 -> Core.ROTATE_90_CLOCKWISE
                        180 -> Core.ROTATE_180
                        270 -> Core.ROTATE_90_COUNTERCLOCKWISE
                        else -> Core.ROTATE_90_CLOCKWISE
                    }
                    // Source and destination are the same Mat, so the frame is rotated in place.
                    Core.rotate(bmap, bmap, matRotateTo)
                }

                // Ownership of the Mat passes on here: submitFrame releases it when busy,
                // otherwise processFrame releases it.
                submitFrame(bmap)
            }
        }
    }

    /**
     * Each gate returns early on failure, and the finally block releases both the input frame and
     * the segmented crop on every path.
     */
    private fun processFrame(frame: Mat) {
        var result: Mat? = null
        try {
            // Frames arriving while a capture or a dialog is pending are dropped here but still
            // released by the finally block.
            if (captured || messageShowing) return
            result = segmentDocument(frame)
            if (result == null || result.empty()) {
                return
            }

            if (warmupFrameCount < warmupFrameLimit) {
                warmupFrameCount++
                return
            }

            var meanHsv: Double
            val meanHsvImage = Mat()
            try {
                // Channel 2 of HSV is V (brightness), on a 0–255 scale for 8-bit images; a mean of
                // 65, for example, is at or below 70 and triggers the dark-image message.
                Imgproc.cvtColor(result, meanHsvImage, Imgproc.COLOR_BGR2HSV)
                val meanHsvList = Core.mean(meanHsvImage).`val`
                meanHsv = meanHsvList[2]
            } finally {
                meanHsvImage.release()
            }
            val formattedMeanHsv = String.format("%.4f", meanHsv)
            Logger.debug("ScannerAnalyzer", "mean saturation value: $formattedMeanHsv")
            if (meanHsv <= 70f) {
                showTimedMessage(
                    fragment.getString(R.string.uq_scan_dark_image_detected),
                    2500
                )
                return
            }

            // checkBlur shows its own message, so a rejection here only returns.
            if (!checkBlur(result)) {
                return
            }

            // The face check runs only on the side that carries the photo; the sides are compared
            // by enum name.
            if (args.document.documentType?.photoSide?.name == fragment.documentFacing.name) {
                if (!checkFace(result)) {
                    return
                }
            }

            val hasGlare = checkGlare(result)
            if (hasGlare) {
                return
            }

            // Only an explicit false takes the card-side path; a null value falls through to the
            // ID classifier.
            if (args.document.documentType?.classifierSupported == false) {
                val isValidSide = classifyCardSide(result)
                if (isValidSide) {
                    captured = true
                    saveCapturedImage(result)
                }

                return
            }

            val idClassification = classifyDocumentType(result)
            // True only when the classifier returned a type whose documentTypes list lacks the
            // expected type; a null classification gives false.
            val isMismatch = idClassification?.documentTypes?.let { documentType ->
                !documentType.contains(args.document.documentType)
            } ?: false

            // A null classification still fails here, because documentFacing is non-null (it is
            // dereferenced above), so the frame falls through to the wrong-document message.
            if (!isMismatch && fragment.documentFacing == idClassification?.documentSide) {
                captured = true
                saveCapturedImage(result)
                return
            }

            val messageTemplate = fragment.getString(R.string.uq_scan_wrong_document)
            // Throws if the document has no documentType.
            val docType = args.document.documentType!!

            val formattedMessage = String.format(
                messageTemplate,
                fragment.getString(fragment.documentFacing.labelRes),
                fragment.getString(docType.description)
            )
            showTimedMessage(formattedMessage, 5000)
        } finally {
            result?.release()
            frame.release()
        }
    }

    /**
     * The flip animation starts at once; 2500 ms later the UI is reset and scanning switches to
     * the back side. Each step first checks whether the camera executor has shut down.
     */
    private fun beginFlipPrompt() {
        if (fragment.cameraExecutor.isTerminated) return

        val activityRef = fragment.activity
        activityRef?.runOnUiThread {
            showFlipAnimation()
        }

        // The delayed block runs on the main looper, so the nested runOnUiThread executes
        // immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            if (fragment.cameraExecutor.isTerminated) return@postDelayed

            resetScanUi()
            // Switching to BACK changes which side the classifiers expect and which image field
            // saveCapturedImage fills.
            fragment.documentFacing = DocumentSide.BACK

            val activity = fragment.activity
            activity?.runOnUiThread {
                fragment.updateScanMessage()
            }
        }, 2500)
    }

    /**
     * This touches views, so it must run on the main thread, and it requires fragment.binding to
     * be non-null.
     */
    private fun showFlipAnimation() {
        val dataBinding = fragment.binding!!
        dataBinding.scanOverlay.scanFrame.visibility = View.GONE
        dataBinding.scanOverlay.statusView.visibility = View.GONE
        dataBinding.scanOverlay.flipContainer.visibility = View.VISIBLE
        dataBinding.flipBackground.visibility = View.VISIBLE
        dataBinding.scanOverlay.flipAnimation.setImageResource(R.drawable.uq_core_animation_id_flip)
        (dataBinding.scanOverlay.flipAnimation.drawable as GifDrawable).start()
    }

    internal fun resetScanUi() {
        val dataBinding = fragment.binding!!
        dataBinding.scanOverlay.scanFrame.visibility = View.VISIBLE
        dataBinding.scanOverlay.statusView.visibility = View.GONE
        dataBinding.scanOverlay.flipContainer.visibility = View.GONE
        dataBinding.flipBackground.visibility = View.GONE

        // Clearing captured lets processFrame accept frames again, and resetting warm-up makes the
        // next two good frames be skipped.
        captured = false
        blurFrameCount = 0
        warmupFrameCount = 0
    }

    /**
     * Shows the success state, then navigates to the result 2000 ms later unless the camera
     * executor has terminated.
     */
    internal fun completeBackSide() {
        fragment.activity?.runOnUiThread {
            fragment.showSuccessState()
        }

        Handler(Looper.getMainLooper()).postDelayed({
            if (fragment.cameraExecutor.isTerminated) return@postDelayed
            navigateToResult()
        }, 2000)
    }

    private fun showTimedMessage(message: String, duration: Long) {
        // The flag is set synchronously on the worker thread before the dialog is posted, so the
        // following frames are skipped immediately.
        messageShowing = true
        fragment.activity?.runOnUiThread {
            showMessageDialog(message, duration)
        }
    }

    private fun showMessageDialog(message: String, duration: Long) {
        messageDialog?.dismiss()
        messageDialog = AlertDialog.Builder(fragment.context)
            .setMessage(message)
            .setCancelable(false)
            .create()
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        messageDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        messageDialog?.show()

        // Runs on the Timer thread after duration ms; with 2500, analysis resumes 2.5 s after the
        // message appears.
        timer.schedule(object : TimerTask() {
            override fun run() {
                messageDialog?.dismiss()
                messageShowing = false
            }
        }, duration)
    }

    /**
     * Reached only after a front capture without review.
     */
    internal fun onCaptureFinished() {
        fragment.activity?.runOnUiThread {
            fragment.showSuccessState()
        }

        // A single-sided document goes to the result after 2 s; otherwise the flip prompt starts
        // after 2 s and back scanning begins 2.5 s after that.
        if (args.document.documentType?.singleSideDocument == true) {
            Handler(Looper.getMainLooper()).postDelayed({ navigateToResult() }, 2000)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ beginFlipPrompt() }, 2000)
        }
    }

    private fun navigateToResult() {
        messageDialog?.dismiss()
        // Returns without navigating if the fragment is no longer attached to an activity.
        val activity = fragment.activity ?: return

        val navController = Navigation.findNavController(
            fragment.requireActivity(),
            R.id.container
        )

        navController.navigate(
            ScanResultDirections(fragment.scan)
        )
    }

    /**
     * Decodes the encoded camera frame into a Mat.
     */
    private fun bitmapToMat(imageProxy: ImageProxy): Mat? {
        // Returns null only when imageProxyToByteArray yields null.
        var mat: Mat? = null
        val mob = MatOfByte()
        try {
            DimenUtils.imageProxyToByteArray(imageProxy)?.let {
                mob.alloc(it.size)
                mob.put(0, 0, it)
                mat = Imgcodecs.imdecode(mob, Imgcodecs.IMREAD_UNCHANGED)
            }
        } finally {
            // imdecode allocates its own output Mat, so the byte buffer can be released in every
            // case.
            mob.release()
        }

        return mat
    }

    private fun playBeepAndVibrate() {
        soundPool.play(beepSoundId, 1f, 1f, 0, 0, 1f)

        val vibrator = fragment.requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists only from API 26; older devices use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(200)
        }
    }

    private fun segmentDocument(
        mat: Mat
    ): Mat? {
        val result = imageSegmentationModelExecutor.invoke(mat)
        Logger.debug("ScannerAnalyzer", result.executionLog)
        // A missing mask yields null, which processFrame treats as "no document". Otherwise the
        // native result address is wrapped in a new Mat that processFrame releases.
        return result.outputMask?.let { mask ->
            Mat(ScanningProcessor.process(mask.nativeObj, mat.nativeObj))
        }
    }

    private fun classifyCardSide(bitmap: Mat): Boolean {
        val result = cardSideClassifierModelExecutor.invoke(bitmap)
        Logger.debug("ScannerAnalyzer", result.executionLog)
        // FRONT needs cardSide exactly 1f and BACK needs exactly 0f; any other value rejects the
        // frame.
        return (DocumentSide.FRONT == fragment.documentFacing && result.cardSide == 1f)
                || (DocumentSide.BACK == fragment.documentFacing && result.cardSide == 0f)
    }

    private fun classifyDocumentType(bitmap: Mat): IdDocumentType? {
        return idClassifierModelExecutor.invoke(bitmap).let {
            Logger.debug("ScannerAnalyzer", it.executionLog)
            Logger.debug(
                "ScannerAnalyzer",
                "id classifier: found index ${it.index} with confidence ${String.format("%.4f", it.confidence)}"
            )
            // Below 0.95 the result is null; for example, confidence 0.94 leads to the
            // wrong-document message. find also returns null when no modelIndex matches.
            if (it.confidence >= 0.95f) {
                IdDocumentType.values().find { dt ->
                    dt.modelIndex == it.index
                }
            } else {
                null
            }
        }
    }

    private fun checkFace(bitmap: Mat): Boolean {
        val result = faceDetectionModelExecutor.invoke(bitmap)
        Logger.debug("ScannerAnalyzer", result.executionLog)
        Logger.debug(
            "ScannerAnalyzer",
            "face detection: score ${String.format("%.7f", result.score)}"
        )
        // A score of 0.70 or more passes. A score from 0.50 up to 0.70 rejects silently, and below
        // 0.50 it rejects and shows the face message.
        if (result.score >= 0.70f) {
            return true
        } else if (result.score < 0.50f) {
            showTimedMessage(
                fragment.getString(R.string.uq_scan_face_detection_issue),
                2500
            )
        }
        return false
    }

    private fun submitFrame(frame: Mat) {
        // A frame that arrives while the worker is busy is discarded rather than queued.
        if (analysisExecutor.activeCount > 0) {
            frame.release()
            return
        }

        analysisExecutor.submit {
            processFrame(frame)
        }
    }

    private fun checkBlur(bitmap: Mat): Boolean {
        val result = blurDetectionModelExecutor.invoke(bitmap)

        Logger.debug("ScannerAnalyzer", result.executionLog)

        val lowFormatted = String.format("%.4f", result.lowPercentage)
        Logger.debug("ScannerAnalyzer", "blur detection: low percentage $lowFormatted")

        val mediumFormatted = String.format("%.4f", result.mediumPercentage)
        Logger.debug("ScannerAnalyzer", "blur detection: medium percentage $mediumFormatted")

        val highFormatted = String.format("%.4f", result.highPercentage)
        Logger.debug("ScannerAnalyzer", "blur detection: high percentage $highFormatted")

        // Both the model and this native score must accept the frame; a dftScore of 9.8, for
        // example, rejects it even if the model accepts.
        val dftScore = ScanningProcessor.blurDetection(bitmap.nativeObj)
        Logger.debug("ScannerAnalyzer", "blur detection: dft score ${String.format("%.4f", dftScore)}")

        val acceptFrame = !result.reject && dftScore >= 10.0
        if (!acceptFrame) {
            blurFrameCount += 1

            // On the 10th, 20th and each later multiple of 10 rejections, the blur message is
            // shown.
            if ((blurFrameCount % 10) == 0) {
                showTimedMessage(
                    fragment.getString(R.string.uq_scan_blur_image_detected),
                    2500
                )
            }

            return false
        }

        return acceptFrame
    }

    /**
     * Writes the crop as a quality-100 JPEG to a random file in the cache directory, records its
     * path on the scan for the current side, then either shows the review screen or continues the
     * capture flow.
     */
    private fun saveCapturedImage(result: Mat) {
        val jpegParams = MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 100)
        try {
            val capturedImagePath =
                "" + fragment.cacheDir.absolutePath + File.separator + UUID.randomUUID() + ".jpg"
            if (DocumentSide.FRONT == fragment.documentFacing) {
                fragment.scan.frontImage = capturedImagePath
                Imgcodecs.imwrite(
                    capturedImagePath,
                    result,
                    jpegParams
                )
                messageDialog?.dismiss()
                // With review enabled, the result screen is shown instead of moving on to the flip
                // prompt.
                if (fragment.scan.document.isFrontSideReviewEnabled) {
                    val activity = fragment.activity ?: return
                    activity.runOnUiThread {
                        fragment.showScanResult()
                    }
                } else {
                    onCaptureFinished()
                }
            } else if (DocumentSide.BACK == fragment.documentFacing) {
                Imgcodecs.imwrite(
                    capturedImagePath,
                    result,
                    jpegParams
                )
                fragment.scan.backImage = capturedImagePath
                if (fragment.scan.document.isBackSideReviewEnabled) {
                    fragment.activity?.runOnUiThread {
                        fragment.showScanResult()
                    }
                } else {
                    completeBackSide()
                }
            }
        } finally {
            // The finally block runs even when the early return above fires, so the beep, the
            // counter resets and the queue clear always happen.
            playBeepAndVibrate()

            blurFrameCount = 0
            warmupFrameCount = 0

            jpegParams.release()
            // Drops any frames still waiting so they are not analysed after the capture.
            analysisExecutor.queue.clear()
        }
    }

    private fun checkGlare(bitmap: Mat): Boolean {
        val result = glareDetectionModelExecutor.invoke(bitmap)
        Logger.debug("ScannerAnalyzer", result.executionLog)
        Logger.debug(
            "ScannerAnalyzer",
            "glare detection: percentage ${String.format("%.4f", result.percentage)}"
        )
        if (result.glareDetected) {
            showTimedMessage(
                fragment.getString(R.string.uq_scan_glare_detected),
                2500
            )
        }
        return result.glareDetected
    }

    private companion object {
        // Single worker; queued frames are taken newest first.
        private val analysisExecutor = ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            object : LinkedBlockingDeque<Runnable>() {
                // ThreadPoolExecutor.execute enqueues through offer when the worker is busy;
                // redirecting to offerFirst places each new task at the head, where the worker
                // takes from.
                override fun offer(e: Runnable): Boolean {
                    return offerFirst(e)
                }
            })
    }
}
