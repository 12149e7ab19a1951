/*
 * Drives a face-capture flow in which the state field decides whether an incoming frame gets a
 * face check, a reference-region crop or a motion check, each queued on the scheduler with its
 * result handled in a callback. A delayed reference image starts the crop. A good crop leads to
 * eye and mouth landmark detection and an eye-open check, then a one-second pause before the
 * motion phase, which must succeed within twelve seconds. Timers held in the scheduler bound each
 * wait, and reset cancels them and clears the crop region, state and reference image. Subclasses
 * react through onFaceVerified, onFaceLost and onMotionVerified.
 */
package io.talbevo.sdk;

import android.content.Context;
import android.view.View;

import io.talbevo.sdk.scanning.n.ScanningProcessor;

import java.nio.FloatBuffer;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;

public abstract class FacialRecognitionBasePresenter implements FramePresenter {

    public final TaskRunner scheduler;
    /**
     * Filled by extractFaceRegion with crop geometry and pixel values and cleared by reset; motion
     * detection is delegated to it.
     */
    public final MotionDetector faceCropRegion;
    public final FacialRecognitionView view;

    public FaceImage referenceImage;

    /**
     * Id of the twelve-second reference timer; handleMotionResult cancels it once motion passes.
     */
    public Integer motionTimeoutId;
    public Integer faceTimeoutId;
    /**
     * Result of the last native face check, where 0 means the face passed; detectEyesState also
     * sets -1 for missing landmarks and 4 for closed eyes, and the value is passed to
     * view.showStatus.
     */
    public int errorCode = 0;

    /**
     * Only the three WAITING states make onImageReceived act on a frame; in OTHER, frames are
     * dropped.
     */
    public FacePresenterState state = FacePresenterState.OTHER;

    public FacialRecognitionBasePresenter(Context context, FacialRecognitionView view) {
        this.view = view;
        this.scheduler = new BackgroundTaskRunner();
        this.faceCropRegion = new MotionDetector();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void cancel() {
        reset();
    }

    @Override
    public void onImageReceived(ImageFrame imageFrame) {
        // State drops to OTHER before the check is queued, so later frames are ignored while it
        // runs; the result handler moves back to a WAITING state when another frame is needed.
        switch (state) {
            case WAITING_FOR_IMAGE_WITH_FACE:
                state = FacePresenterState.OTHER;
                runFaceCheck(imageFrame);
                break;
            case WAITING_FOR_IMAGE_WITH_MOTION:
                state = FacePresenterState.OTHER;
                runMotionCheck(imageFrame);
                break;
            case WAITING_FOR_REFERENCE_IMAGE:
                state = FacePresenterState.OTHER;
                runFaceCrop(imageFrame);
                break;
        }
    }

    public abstract void onMotionVerified();

    public abstract void onFaceLost();

    public abstract void onFaceVerified();

    private boolean extractFaceRegion(ImageFrame imageFrame) {
        // Store the luminance of a central region of the frame for later comparison
        FrameData frame = imageFrame.getFrame();
        // Example for a 1280x720 landscape frame: the centre is (640,360), the region is 128x240
        // with its top-left at (576,240), and 30720 values are stored. A 720x1280 portrait frame
        // gives 720/10*4/3 = 96 wide and 320 high, with its top-left at (312,480).
        int width = frame.width;
        int centerX = faceCropRegion.centerX = width / 2;
        int height = frame.height;
        int centerY = faceCropRegion.centerY = height / 2;
        if (width > height) {
            faceCropRegion.regionWidth = width / 10;
            faceCropRegion.regionHeight = height / 3;
        } else {
            faceCropRegion.regionWidth = width / 10 * 4 / 3;
            faceCropRegion.regionHeight = height / 4;
        }
        faceCropRegion.regionLeft = centerX - faceCropRegion.regionWidth / 2;
        faceCropRegion.regionTop = centerY - faceCropRegion.regionHeight / 2;
        faceCropRegion.pixels = new int[faceCropRegion.regionWidth * faceCropRegion.regionHeight];
        int index = 0;
        for (int y = faceCropRegion.regionTop; y < faceCropRegion.regionTop + faceCropRegion.regionHeight; y++) {
            // Indexing uses the frame width as the row stride with one byte per pixel, and masking
            // with 0xff turns the signed byte into 0..255.
            int rowOffset = frame.width * y;
            for (int x = faceCropRegion.regionLeft; x < faceCropRegion.regionLeft + faceCropRegion.regionWidth; x++) {
                faceCropRegion.pixels[index] = frame.data[x + rowOffset] & 0xff;
                index++;
            }
        }
        // The crop is stored even when the face check fails; handleCropResult then calls reset,
        // which clears it.
        errorCode = checkFaceForRecognition(imageFrame);
        return errorCode == 0;
    }

    private boolean checkFace(ImageFrame imageFrame) {
        errorCode = checkFaceForRecognition(imageFrame);
        return errorCode == 0;
    }

    private boolean detectMotion(ImageFrame imageFrame) {
        return faceCropRegion.detectMotion(imageFrame);
    }

    public void startFaceWaitTimer() {
        view.showStatus(errorCode);

        // If no frame passes within five seconds, onFaceWaitTimeout stops frame handling and calls
        // onFaceLost.
        faceTimeoutId = scheduler.schedule(this::onFaceWaitTimeout, 5000);
        state = FacePresenterState.WAITING_FOR_IMAGE_WITH_FACE;
    }

    private void onFaceWaitTimeout() {
        state = FacePresenterState.OTHER;
        onFaceLost();
    }

    public void startMotionWaitTimer() {
        scheduler.schedule(this::onMotionWaitTimeout, 3000);
    }

    private void onMotionWaitTimeout() {
        view.showMotionHint(false);
    }

    /**
     * Runs when no motion passes within twelve seconds of the motion phase starting: the whole
     * flow is reset, the view is told, and three seconds later the motion hint is hidden.
     */
    private void onReferenceTimeout() {
        reset();
        view.onMotionTimeout();
        startMotionWaitTimer();
    }

    public final void runFaceCheck(ImageFrame imageFrame) {
        // The error callback rethrows the task's failure instead of handling it.
        scheduler.execute(() -> checkFace(imageFrame), (passed) -> handleFaceCheckResult(imageFrame, passed), (ex) -> {
            throw ex;
        }, null);
    }

    public final void runFaceCrop(ImageFrame imageFrame) {
        scheduler.execute(() -> extractFaceRegion(imageFrame), (passed) -> handleCropResult(imageFrame, passed), (ex) -> {
            throw ex;
        }, null);
    }

    public final void runMotionCheck(ImageFrame imageFrame) {
        scheduler.execute(() -> detectMotion(imageFrame), (passed) -> handleMotionResult(imageFrame, passed), (ex) -> {
            throw ex;
        }, null);
    }

    private void handleFaceCheckResult(ImageFrame imageFrame, boolean passed) {
        if (passed) {
            view.clearStatus();
            scheduler.cancel(faceTimeoutId);
            faceTimeoutId = null;
            view.onFaceCaptured(imageFrame);
            onFaceVerified();
            view.onCaptureFinished();
        } else if (errorCode > 0) {
            scheduler.cancel(faceTimeoutId);
            startFaceWaitTimer();
        } else {
            state = FacePresenterState.WAITING_FOR_IMAGE_WITH_FACE;
        }
    }

    private void handleCropResult(ImageFrame imageFrame, boolean passed) {
        // A failed crop discards the stored region and goes back to waiting for a face, with the
        // failure code shown.
        if (!passed) {
            reset();
            view.showStatus(errorCode);
            startFaceWaitTimer();
        } else {
            detectEyesState(imageFrame);
        }
    }

    private void handleMotionResult(ImageFrame imageFrame, boolean passed) {
        if (passed) {
            scheduler.cancel(motionTimeoutId);
            view.clearStatus();
            view.onMotionCaptured(imageFrame);
            onMotionVerified();
        } else {
            // No motion yet, so the next frame is checked; the twelve-second reference timer keeps
            // running.
            state = FacePresenterState.WAITING_FOR_IMAGE_WITH_MOTION;
        }
    }

    private void startMotionPhase() {
        state = FacePresenterState.WAITING_FOR_IMAGE_WITH_MOTION;
        startReferenceTimer();
    }

    public final void waitForMotion(ImageFrame imageFrame) {
        // The face timer is cancelled because the flow has left the face-wait stage; the motion
        // phase begins one second after the reference frame and face are shown.
        if (faceTimeoutId != null) {
            scheduler.cancel(faceTimeoutId);
        }
        view.showReferenceFrame(imageFrame);
        view.showReferenceFace(referenceImage);
        view.onReferenceFaceReady(referenceImage);
        scheduler.schedule(this::startMotionPhase, 1000);
    }

    public void reset() {
        // Pending futures are cancelled with false, which does not interrupt one already running;
        // then every timer is cancelled and both maps are emptied.
        BackgroundTaskRunner runner = (BackgroundTaskRunner) scheduler;
        for (Integer id : runner.futures.keySet()) {
            runner.futures.get(id).cancel(false);
        }
        runner.futures.clear();
        for (Integer id : runner.timers.keySet()) {
            runner.timers.get(id).cancel();
        }
        runner.timers.clear();
        // Zeroed geometry and a null pixel array mean no reference region exists until the next
        // crop.
        faceCropRegion.regionWidth = 0;
        faceCropRegion.regionHeight = 0;
        faceCropRegion.regionLeft = 0;
        faceCropRegion.regionTop = 0;
        faceCropRegion.centerX = 0;
        faceCropRegion.centerY = 0;
        faceCropRegion.pixels = null;
        state = FacePresenterState.OTHER;
        referenceImage = null;
        motionTimeoutId = null;
        faceTimeoutId = null;
        view.resetViews();
        view.clearStatus();
    }

    public void startReferenceTimer() {
        motionTimeoutId = scheduler.schedule(this::onReferenceTimeout, 12000);
    }

    public void setReferenceImageDelayed(FaceImage rawFace, FaceImage face) {
        // After two seconds the presenter enters WAITING_FOR_REFERENCE_IMAGE, and the next frame
        // is cropped.
        scheduler.schedule(() -> setReferenceImage(rawFace, face), 2000);
    }

    private void setReferenceImage(FaceImage rawFace, FaceImage face) {
        referenceImage = face;
        state = FacePresenterState.WAITING_FOR_REFERENCE_IMAGE;
    }

    public final int checkFaceForRecognition(ImageFrame image) {
        Mat mat = DimenUtils.INSTANCE.toMat(image.buffer);
        // -1 is returned if the native validation throws, which handleFaceCheckResult treats as a
        // plain retry; the Mat is released either way.
        int result = -1;
        try {
            result = ScanningProcessor.validateFaceForFacialRecognition(CoreInitializer.scanningHandle, mat.nativeObj);
        } catch (Exception e) {
            Logger.error("Face Recognition", e);
        } finally {
            mat.release();
        }
        return result;
    }

    public final void detectEyesState(ImageFrame image) {
        Mat sourceMat = null;
        Mat faceMat = null;
        Mat eyeRight = null;
        Mat eyeLeft = null;
        try {
            sourceMat = DimenUtils.INSTANCE.toMat(image.buffer);

            faceMat = new Mat(ScanningProcessor.cropFace(CoreInitializer.scanningHandle, sourceMat.nativeObj));
            EyesMouthDetector detector = CoreInitializer.eyesMouthDetector;
            EyesMouthDetectionResult result = detector.detect(detector.preprocess(faceMat));
            Logger.debug("FacialRecognitionBasePresenter", result.modelInfo);
            Logger.debug("FacialRecognitionBasePresenter", "eyes mouth detection result: " + result.toString());
            // A missing landmark stops the flow here with errorCode -1 and a retry button that
            // resets and restarts the face wait.
            if (result.eyeLeft == null || result.eyeRight == null || result.mouth == null) {
                errorCode = -1;
                view.showRetryButton((v) -> this.retry(v));
                return;
            }

            // Bounding boxes are relative to a 128x128 face image
            double scaleX = (double) faceMat.cols() / 128d;
            double scaleY = (double) faceMat.rows() / 128d;
            // Example: for a 256x200 face crop the scales are 2.0 and 1.5625, so a box from
            // (30,40) to (50,60) maps to (60,62.5)-(100,93.75) in face pixels; each eye Mat is a
            // submatrix of faceMat.
            eyeLeft = new Mat(faceMat, new Rect(
                    new Point(
                            scaleX * result.eyeLeft.x1,
                            scaleY * result.eyeLeft.y1),
                    new Point(
                            scaleX * result.eyeLeft.x2,
                            scaleY * result.eyeLeft.y2)));
            eyeRight = new Mat(faceMat, new Rect(new Point(
                    scaleX * result.eyeRight.x1,
                    scaleY * result.eyeRight.y1),
                    new Point(
                            scaleX * result.eyeRight.x2,
                            scaleY * result.eyeRight.y2)));

            EyeClassifier eyes = CoreInitializer.eyeClassifier;
            float[] leftEyeArray = eyes.preprocess(eyeLeft);
            float[] rightEyeArray = eyes.preprocess(eyeRight);

            // Left-eye values come first, then right-eye values, in the one buffer passed to the
            // classifier.
            float[] buffer = new float[leftEyeArray.length + rightEyeArray.length];
            System.arraycopy(leftEyeArray, 0, buffer, 0, leftEyeArray.length);
            System.arraycopy(rightEyeArray, 0, buffer, leftEyeArray.length, rightEyeArray.length);

            FloatBuffer imgData = FloatBuffer.wrap(buffer);
            EyesStateResult eyesResult = eyes.classify(imgData);
            Logger.debug("FacialRecognitionBasePresenter", eyesResult.modelInfo);
            Logger.debug("FacialRecognitionBasePresenter", "eyes state closed: " + eyesResult.closed);
            // Closed eyes show status 4 and restart the face wait after two seconds; open eyes
            // move on to the motion phase with this frame as the reference.
            if (eyesResult.closed) {
                errorCode = 4;
                view.showStatus(4);
                scheduler.schedule(this::restartFaceWait, 2000);
            } else {
                waitForMotion(image);
            }
        } finally {
            // All four Mats are released here, including on the early return for missing
            // landmarks.
            if (sourceMat != null)
                sourceMat.release();
            if (faceMat != null)
                faceMat.release();
            if (eyeLeft != null)
                eyeLeft.release();
            if (eyeRight != null)
                eyeRight.release();
        }
    }

    private void retry(View view) {
        reset();
        this.view.showStatus(errorCode);
        startFaceWaitTimer();
    }

    public final void restartFaceWait() {
        reset();
        view.showStatus(errorCode);
        startFaceWaitTimer();
    }

    public enum FacePresenterState {
        OTHER, WAITING_FOR_IMAGE_WITH_FACE, WAITING_FOR_REFERENCE_IMAGE, WAITING_FOR_IMAGE_WITH_MOTION,
    }
}
