/*
 * Carries the scanner screens' navigation arguments and sends scanned images for validation. Each
 * action writes its arguments into a Bundle under the keys that the matching args class reads
 * back: "document" and "error" for document actions, and "scan" for the result action.
 * OutputViewModel calls ScanRepository.validate, which builds a multipart request with the token
 * header, the options as text fields and one part per image. The view model reports LOADING, then
 * SUCCESS or FAILURE, through its LiveData. BorderDrawable strokes a rectangle around its bounds.
 */
package io.talbevo.sdk

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.scanner.domain.model.Scan
import java.io.File
import kotlinx.coroutines.launch

/**
 * A navigation action with its arguments.
 */
interface NavigationAction : NavDirections {
    fun toBundle(): Bundle

    /**
     * Each call builds a fresh Bundle from toBundle, so two calls never hand out the same Bundle.
     */
    override fun getArguments(): Bundle = toBundle()
}

/**
 * The scanner's screen arguments: the document, and the error of an earlier attempt if any.
 */
class ScanFragmentArgs(val document: Document, val error: Throwable?) : NavArgs {
    /**
     * exception is the same value as error, and is null when the earlier attempt left none.
     */
    val exception get() = error

    companion object {
        /**
         * A Bundle without "document" makes the !! throw. A missing "error" reads back as null, so
         * a first attempt needs no error entry.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            ScanFragmentArgs(bundle.getParcelable<Document>("document")!!, bundle.getSerializable("error") as Throwable?)
    }
}

class ScannerHelpArgs(val document: Document) : NavArgs {
    companion object {
        /**
         * As with ScanFragmentArgs, a missing "document" makes the !! throw.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ScannerHelpArgs(bundle.getParcelable<Document>("document")!!)
    }
}

class OutputFragmentArgs(val scan: Scan) : NavArgs {
    companion object {
        /**
         * The cast throws if "scan" is absent or holds another type. ScanResultDirections writes
         * it under this key.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = OutputFragmentArgs(bundle.getSerializable("scan") as Scan)
    }
}

/**
 * An action to a screen that takes the document and the error of an earlier attempt.
 */
open class DocumentAction(private val actionId: Int, val document: Document, val error: Throwable?) : NavigationAction {
    override fun getActionId() = actionId

    /**
     * These keys match ScanFragmentArgs.fromBundle. A null error is stored as a null entry and
     * reads back as null.
     */
    override fun toBundle() = Bundle().apply {
        putParcelable("document", document)
        putSerializable("error", error)
    }
}

/**
 * Always passes a null error.
 */
class HelpDirection(document: Document) : DocumentAction(R.id.action_progress_dialog_to_help, document, null)

class PermissionsGrantedAction(document: Document, error: Throwable?) :
    DocumentAction(R.id.action_permissions_to_camera, document, error)

class ActionOutputFragmentToCameraFragment(document: Document, error: Throwable?) :
    DocumentAction(R.id.action_output_fragment_to_camera_fragment, document, error)

class ActionOutputFragmentToUploadFragment(document: Document, error: Throwable?) :
    DocumentAction(R.id.action_output_fragment_to_upload_fragment, document, error)

class ScanResultDirections(val scan: Scan) : NavigationAction {
    override fun getActionId() = R.id.action_camera_to_output

    /**
     * Scan is stored as a Serializable under "scan", the key that OutputFragmentArgs reads.
     */
    override fun toBundle() = Bundle().apply { putSerializable("scan", scan) }
}

/**
 * A white frame drawn around the scanned image.
 */
class BorderDrawable(color: Int, width: Int) : Drawable() {
    /**
     * A stroke is centred on the rectangle's edges, so the outer half of its width may fall
     * outside the bounds drawn in draw.
     */
    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = DimenUtils.dp(width)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reports TRANSLUCENT whatever the paint's alpha or colour filter is.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

enum class Status { LOADING, SUCCESS, FAILURE }

/**
 * OutputViewModel sets error only with FAILURE; LOADING and SUCCESS leave it null.
 */
class Resource(val status: Status, val error: Throwable? = null)

/**
 * The claims the backend read from a scanned document.
 */
class ValidationResult(val claims: Map<String, Any?> = emptyMap(), val additionalClaims: Map<String, Any?> = emptyMap())

/**
 * Posts the scanned images to the backend's scan validation.
 */
class ScanRepository(private val networkRequestManager: NetworkRequestManager) {
    /**
     * A null front or back adds no part, so a one-sided document sends only the side it has, and
     * with both null only the text fields go. The boolean and the age are sent as strings: for
     * example, true and 18 become "true" and "18".
     */
    suspend fun validate(token: String, documentType: String, front: File?, back: File?, expiredDocumentAllowed: Boolean, minimumAge: Int) =
        networkRequestManager.makeMultipartRequest(
            "api/v2/scan/validate",
            mapOf("Authorization" to token),
            mapOf(
                "documentType" to documentType,
                "expiredDocumentAllowed" to expiredDocumentAllowed.toString(),
                "minimumAge" to minimumAge.toString()
            ),
            listOfNotNull(front?.let { imageSource("front", it) }, back?.let { imageSource("back", it) }),
            ValidationResult::class.java
        )

    /**
     * Reads the whole file into memory. Only the exact extension pdf is labelled application/pdf;
     * any other file, such as .png or .PDF, is sent as image/jpeg.
     */
    private fun imageSource(side: String, file: File) =
        DataGroupSource(side, file.name, file.readBytes(), if (file.extension == "pdf") "application/pdf" else "image/jpeg")
}

class OutputViewModel(private val repository: ScanRepository) : ViewModel() {
    private val resultData = MutableLiveData<ValidationResult>()
    private val stateData = MutableLiveData<Resource>()
    val result: LiveData<ValidationResult> = resultData
    val state: LiveData<Resource> = stateData

    fun validate(token: String, documentType: String, front: File?, back: File?, expiredDocumentAllowed: Boolean, minimumAge: Int) {
        // LOADING is set at once with setValue, before the request starts, so validate must be
        // called on the main thread.
        stateData.value = Resource(Status.LOADING)
        viewModelScope.launch {
            try {
                val validation = repository.validate(token, documentType, front, back, expiredDocumentAllowed, minimumAge)
                // State turns SUCCESS before result is set, so a state observer can run before the
                // new result arrives. A null response becomes an empty ValidationResult.
                stateData.value = Resource(Status.SUCCESS)
                resultData.value = validation ?: ValidationResult()
            } catch (e: Exception) {
                // Any exception, whether from the network or from reading the files inside
                // validate, ends as FAILURE carrying it. Nothing is rethrown.
                stateData.value = Resource(Status.FAILURE, e)
            }
        }
    }
}

class OutputViewModelFactory(private val repository: ScanRepository) : ViewModelProvider.Factory {
    /**
     * Builds an OutputViewModel whatever class is asked for, and every model it creates shares the
     * one repository.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = OutputViewModel(repository) as T
}
