/*
 * Hand-written view holders for the SDK's layouts. Most look up their views by id in the
 * constructor, so a binding is complete the moment it exists, and the companion inflate or bind
 * functions create the layout and wrap it in one step. Nested holders such as the toolbar, the
 * camera containers and the help layout search only under their own container, which keeps a
 * shared id like btnBack apart. HelpInfoAnimationBinding and FacialRecognitionBinding do no lookup
 * and are handed their views.
 */
package io.talbevo.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView

/**
 * View bindings: each holds the views of its layout that the code uses.
 */
class ToolbarBinding(val root: View) {
    /**
     * Each lookup runs once, at construction; a missing id or a view of another class makes
     * construction fail with an exception rather than leaving a null field.
     */
    val backButton: ImageButton = root.findViewById(R.id.btnBack)
    val btnRight: TextView = root.findViewById(R.id.btnRight)

    companion object {
        // Wraps a view that already exists without inflating anything.
        fun bind(view: View) = ToolbarBinding(view)
    }
}

class HelpInfoTextBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val description: TextView = root.findViewById(R.id.description)
    val image: ImageView = root.findViewById(R.id.image)
    val pageNumber: TextView = root.findViewById(R.id.page_number)
    val scanButton: Button = root.findViewById(R.id.scanButton)

    companion object {
        fun bind(view: View) = HelpInfoTextBinding(view)
    }
}

/**
 * Holds views passed in by the caller; unlike the lookup bindings it reads no ids.
 */
class HelpInfoAnimationBinding(
    val root: RelativeLayout,
    val rootLayout: RelativeLayout,
    val animation: ImageView,
    val pageNumber: TextView,
    val title: TextView
)

/**
 * Also takes its views ready-made, including the ViewStub, which stays uninflated until something
 * calls inflate on it.
 */
class FacialRecognitionBinding(
    val root: RelativeLayout,
    val btnBack: ImageButton,
    val btnStart: ImageButton,
    val errorMessage: TextView,
    val message: TextView,
    val previewView: PreviewView,
    val unobtrusiveMessage: TextView,
    val viewStub: ViewStub
)

class CustomProgressDialogBinding(val root: View) {
    companion object {
        /**
         * When attachToParent is true and parent is non-null, LayoutInflater returns the parent,
         * so root is then the parent view rather than the dialog layout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CustomProgressDialogBinding(inflater.inflate(R.layout.uq_core_dialog_progress, parent, attachToParent))
    }
}

class UqScanFragmentScannerHelpBinding(val root: View) {
    /**
     * Both nested bindings search only inside their own container, so the toolbar's and the help
     * views' ids resolve within those subtrees.
     */
    val toolbar = ToolbarBinding(root.findViewById(R.id.toolbar))
    val helpInfo = HelpInfoTextBinding(root.findViewById(R.id.helpInfo))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            UqScanFragmentScannerHelpBinding(inflater.inflate(R.layout.uq_scan_fragment_scanner_help, parent, attachToParent))
    }
}

class UploadFragmentBinding(val root: View) {
    val toolbar = ToolbarBinding(root.findViewById(R.id.toolbar))
    val title: TextView = root.findViewById(R.id.title)
    val selectFile: View = root.findViewById(R.id.selectFile)
    val selectedFile: View = root.findViewById(R.id.selectedFile)
    val selectedFileText: TextView = root.findViewById(R.id.selectedFileText)
    val selectedFileClose: View = root.findViewById(R.id.selectedFileClose)
    val btnScan: View = root.findViewById(R.id.btnScan)

    companion object {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied until
        // a container adds the view and gives it params.
        fun inflate(inflater: LayoutInflater) = UploadFragmentBinding(inflater.inflate(R.layout.uq_scan_fragment_upload, null, false))
    }
}

class FragmentCameraBinding(val root: View) {
    val previewView: PreviewView = root.findViewById(R.id.previewView)
    val backgroundImage: ImageView = root.findViewById(R.id.backgroundImage)
    val flipBackground: View = root.findViewById(R.id.flipBackground)
    /**
     * Each of the three containers gets its own holder, which is why btnBack in CameraUi and in
     * CameraReview resolve to different views.
     */
    val cameraUiContainer = CameraUi(root.findViewById(R.id.cameraUiContainer))
    val cameraReviewContainer = CameraReview(root.findViewById(R.id.cameraReviewContainer))
    val scanOverlay = ScanOverlay(root.findViewById(R.id.scanOverlay))

    class CameraUi(val root: View) {
        val scanView: View = root.findViewById(R.id.scanView)
        val successView: View = root.findViewById(R.id.successView)
        val imageView: ImageView = root.findViewById(R.id.imageView)
        val textView: TextView = root.findViewById(R.id.textView)
        val description: TextView = root.findViewById(R.id.description)
        val btnBack: View = root.findViewById(R.id.btnBack)
        val btnToggleFlash: ImageButton = root.findViewById(R.id.btnToggleFlash)
    }

    class CameraReview(val root: View) {
        val scanImage: ImageView = root.findViewById(R.id.scanImage)
        val arrowDown: ImageView = root.findViewById(R.id.arrowDown)
        val arrowUp: ImageView = root.findViewById(R.id.arrowUp)
        val faceLayout: LinearLayout = root.findViewById(R.id.faceLayout)
        val btnBack: View = root.findViewById(R.id.btnBack)
        val btnRescan: View = root.findViewById(R.id.btnRescan)
        val btnContinue: View = root.findViewById(R.id.btnContinue)
    }

    class ScanOverlay(val root: View) {
        val scanFrame: View = root.findViewById(R.id.scanFrame)
        val statusView: View = root.findViewById(R.id.statusView)
        val flipContainer: View = root.findViewById(R.id.flipContainer)
        val flipAnimation: ImageView = root.findViewById(R.id.flipAnimation)
    }

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentCameraBinding(inflater.inflate(R.layout.uq_scan_fragment_camera, null, false))
    }
}

class ActivityNfcBinding(val root: View) {
    val toolbar = ToolbarBinding(root.findViewById(R.id.toolbar))
    val helpLayout = HelpLayout(root.findViewById(R.id.helpLayout))
    /**
     * bar1 to bar5 are separate fields, not a list, so code that steps through them has to name
     * each one.
     */
    val bar1: ImageView = root.findViewById(R.id.bar1)
    val bar2: ImageView = root.findViewById(R.id.bar2)
    val bar3: ImageView = root.findViewById(R.id.bar3)
    val bar4: ImageView = root.findViewById(R.id.bar4)
    val bar5: ImageView = root.findViewById(R.id.bar5)
    val successView: View = root.findViewById(R.id.successView)
    val errorView: View = root.findViewById(R.id.errorView)
    val progressView: View = root.findViewById(R.id.progressView)
    val doneView: View = root.findViewById(R.id.doneView)
    val animationView: ImageView = root.findViewById(R.id.animationView)

    /**
     * Searches within helpLayout only, so tvTitle and the others are found in that subtree and
     * nowhere else on the screen.
     */
    class HelpLayout(val root: View) {
        val tvTitle: TextView = root.findViewById(R.id.tvTitle)
        val tvDescription: TextView = root.findViewById(R.id.tvDescription)
        val ivAnimation: ImageView = root.findViewById(R.id.ivAnimation)
        val btnHelp: TextView = root.findViewById(R.id.btnHelp)
    }

    companion object {
        /**
         * Inflated detached like the other screen bindings; root must be set as content or added
         * to a parent before it shows.
         */
        fun inflate(inflater: LayoutInflater) = ActivityNfcBinding(inflater.inflate(R.layout.uq_read_activity_nfc, null, false))
    }
}
