/*
 * Lets the user pick a PDF of the document given in the navigation arguments, copies it into the
 * app cache, and passes a Scan holding the copy's path on to the output screen. onViewCreated
 * builds the Scan from the arguments and wires the buttons. When the arguments carry an error from
 * an earlier attempt, it also shows a blocking dialog and traces a failure. The picker result goes
 * to handleResult, which checks the size, opens a stream, writes the copy, stores its path in
 * scan.frontImage and switches the UI to show the chosen file name. Remove clears that path, and
 * Continue navigates only while a path is set.
 */
package io.talbevo.sdk.scanner.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import androidx.navigation.Navigation
import io.talbevo.sdk.ErrorHandler
import io.talbevo.sdk.R
import io.talbevo.sdk.ScanFragmentArgs
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.UploadFragmentBinding
import io.talbevo.sdk.UploadFragmentToOutputArgs
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.scanner.domain.model.Scan
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class UploadFragment : Fragment() {

    /**
     * Parsed on first access from the fragment's arguments; FragmentArgumentsGetter throws if the
     * fragment has none.
     */
    private val args: ScanFragmentArgs by NavArgsLazy(ScanFragmentArgs::class, FragmentArgumentsGetter(this))
    /**
     * Non-null only between onCreateView and onDestroyView, so the click handlers and handleResult
     * assume the view exists when they run.
     */
    private var binding: UploadFragmentBinding? = null
    /**
     * Kept only so onDestroyView can dismiss a dialog that is still showing.
     */
    private var errorDialog: Dialog? = null

    /**
     * Set in onViewCreated; frontImage holds the cached PDF path, or null while no usable file is
     * selected.
     */
    lateinit var scan: Scan

    /**
     * Registered in onViewCreated; every picker result is delivered to handleResult.
     */
    private lateinit var pdfLauncher: ActivityResultLauncher<Intent>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and ignores container, so the root is
        // returned unattached for the fragment machinery to add.
        return UploadFragmentBinding.inflate(layoutInflater).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any error dialog opened for this view, so it does not stay on screen after the
        // view is gone.
        errorDialog?.dismiss()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pdfLauncher = registerForActivityResult(StartActivityForResult(), ::handleResult)

        // The Scan starts with only the document; the path fields stay null until a file is
        // picked.
        scan = Scan(args.document, null, null)
        // Uses the document type's description in the title, or the generic ID description when
        // the type is null.
        binding!!.title.text = String.format(getString(R.string.uq_scan_upload_page_title),
            getString(args.document.documentType?.description ?: R.string.uq_generic_id_description))
        binding!!.selectFile.setOnClickListener(::openPdfPicker)
        binding!!.selectedFileClose.setOnClickListener(::onRemoveFileClick)
        binding!!.toolbar.backButton.setOnClickListener(::onBackClick)
        binding!!.btnScan.setOnClickListener(::onContinueClick)

        if (args.error != null) {
            val error = args.error as ApiException
            // Only SCAN_DOCUMENT_EXPIRED takes its title from ErrorHandler; every other code gets
            // the generic scan-failed title.
            val titleRes = if (error.errorMessage == "SCAN_DOCUMENT_EXPIRED") {
                ErrorHandler(requireContext()).getErrorMessageRes(error.errorMessage)
            } else {
                R.string.uq_scan_error_failed
            }

            val customAlertView = layoutInflater.inflate(R.layout.uq_core_alert_scan, null)
            // Initialize the dialog
            val dialog = Dialog(requireActivity(), R.style.uq_dialog_theme)
            dialog.setContentView(customAlertView)
            // Back presses and outside taps cannot close the dialog, so only btnContinue dismisses
            // it.
            dialog.setCancelable(false)

            // Set transparent background
            val window = dialog.window
            // Makes the dialog window draw no backdrop of its own behind customAlertView.
            window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            // Set the dialog title
            customAlertView.findViewById<TextView>(R.id.title).text = getString(titleRes)

            // For example, INVALID_INPUT and SCAN_DOCUMENT_NOT_RECOGNIZED share the identify text,
            // and the age failure formats the document's minimumAge into its message. Unlisted
            // codes get their text from ErrorHandler.
            customAlertView.findViewById<TextView>(R.id.description).text = when (error.errorMessage) {
                "SCAN_DOCUMENT_EXPIRED" -> getString(R.string.uq_scan_error_expired)
                "INVALID_INPUT", "SCAN_DOCUMENT_NOT_RECOGNIZED" -> getString(R.string.uq_scan_error_upload_document_identify)
                "SCAN_DOCUMENT_AGE_VERIFICATION_FAILED" -> getString(R.string.uq_scan_error_age_verification, args.document.minimumAge)
                else -> getString(ErrorHandler(requireContext()).getErrorMessageRes(error.errorMessage))
            }

            // Set the dialog button
            val btnContinue = customAlertView.findViewById<Button>(R.id.btnContinue)
            btnContinue.setOnClickListener { v: View -> dismissDialog(dialog, v) }
            btnContinue.text = getString(R.string.uq_scan_event_alert_btn)
            errorDialog = dialog
            dialog.show()

            // Requires the host activity to be a ScannerActivity for the session id. INVALID_INPUT
            // and any unlisted code are traced as UNEXPECTED_ERROR, even though INVALID_INPUT
            // shares the not-recognized description above.
            TracingExecutor.instance.trace(Trace(
                (requireActivity() as ScannerActivity).sessionId,
                TraceCategory.ENROLLMENT,
                TraceEvent.COMPLETE,
                TraceStatus.FAILURE,
                TracePage.SCAN,
                when (error.errorMessage) {
                    "SCAN_DOCUMENT_EXPIRED" -> TraceStatusCode.SCAN_DOCUMENT_EXPIRED
                    "SCAN_DOCUMENT_NOT_RECOGNIZED" -> TraceStatusCode.SCAN_DOCUMENT_NOT_RECOGNIZED
                    "SCAN_DOCUMENT_AGE_VERIFICATION_FAILED" -> TraceStatusCode.SCAN_DOCUMENT_AGE_VERIFICATION_FAILED
                    "SCAN_DOCUMENT_FRONT_BACK_MISMATCH" -> TraceStatusCode.SCAN_DOCUMENT_FRONT_BACK_MISMATCH
                    else -> TraceStatusCode.UNEXPECTED_ERROR
                },
                documentType = args.document.documentType
            ))
        }

    }

    private fun dismissDialog(dialog: Dialog, v: View?) {
        dialog.dismiss()
    }

    private fun openPdfPicker(view: View) {
        // ACTION_OPEN_DOCUMENT with the PDF MIME type limits the picker to PDFs; the result comes
        // back through pdfLauncher.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
        }
        pdfLauncher.launch(intent)
    }

    private fun handleResult(activityResult: ActivityResult) {
        // A cancelled pick or a result without a URI changes nothing, so any earlier selection
        // stays.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.data?.also { uri ->
                val fileSize = context?.contentResolver?.query(uri, null, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                        if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                            cursor.getLong(sizeIndex)
                        } else {
                            0L
                        }
                    } else {
                        0L
                    }
                } ?: 0L

                // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A 6,000,000-byte file is
                // rejected with a toast and the earlier selection is kept. An unknown size counts
                // as 0 and passes.
                if (fileSize > 5 * 1024 * 1024) {
                    showError(getString(R.string.uq_scan_upload_max_file_size))
                    return
                }

                // Takes the virtual-document path only on API 24 or later, for a document URI
                // whose COLUMN_FLAGS has the FLAG_VIRTUAL_DOCUMENT bit. Infix and binds tighter
                // than !=, so this tests (flags and FLAG) != 0. A flags query that returns no row
                // counts as 0 and takes the plain path.
                val stream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && DocumentsContract.isDocumentUri(context, uri)
                    && (context?.contentResolver?.query(uri, arrayOf(DocumentsContract.Document.COLUMN_FLAGS),null, null, null)
                        ?.use {
                            if (it.moveToFirst()) {
                                it.getInt(0)
                            } else {
                                0
                            }
                        } ?: 0)
                    and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0) {
                    // Asks for stream types matching application/pdf and opens the first one as a
                    // typed asset descriptor. If no type matches, the stream is null.
                    context?.contentResolver?.run {
                        val mimeTypes = this.getStreamTypes(uri, "application/pdf")
                        // Create a file descriptor for the content URI
                        if (!mimeTypes.isNullOrEmpty()) {
                            this.openTypedAssetFileDescriptor(uri, mimeTypes[0], null)
                        } else{
                            null
                        }
                    }?.createInputStream()
                } else {
                    // Non-virtual documents are read directly from the content URI.
                    context?.contentResolver?.openInputStream(uri)
                }

                // Each pick is copied to a new UUID-named file under cacheDir/io.talbevo.sdk, and
                // use closes both streams. If no stream could be opened, the path is null and
                // continue reports that no file is selected.
                scan.frontImage = stream?.run {
                    val cacheDir = requireContext().cacheDir
                    val directory = File(cacheDir, "io.talbevo.sdk")
                    directory.mkdirs()
                    val file = File(directory.absolutePath + File.separator + UUID.randomUUID() + ".pdf")
                    val out = FileOutputStream(file.absolutePath)
                    out.use { output ->
                        use { input ->
                            input.copyTo(output)
                        }
                    }
                    file.absolutePath
                }

                // Falls back to File.pdf when the display-name column is missing or null, the
                // cursor is empty or the query returns null.
                binding!!.selectedFileText.text = context?.contentResolver?.query(uri, null, null, null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
                                cursor.getString(nameIndex)
                            } else {
                                "File.pdf"
                            }
                        } else {
                            "File.pdf"
                        }
                    } ?: "File.pdf"

                // These view swaps run even when no stream could be opened; frontImage is then
                // null, so Continue still refuses.
                binding!!.selectFile.visibility = View.GONE
                binding!!.selectedFile.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(text: String) {
        val toast = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG)
        // Centres the toast horizontally only on versions before Android R.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        toast.show()
    }

    private fun showError(message: String) {
        // Posts to the UI thread; if the fragment is detached, activity is null and no toast
        // appears.
        activity?.runOnUiThread {
            showToast(message)
        }
    }

    private fun onRemoveFileClick(view: View) {
        // Clears only the stored path and shows the picker button again; a later pick sets a new
        // path.
        scan.frontImage = null

        binding!!.selectedFile.visibility = View.GONE
        binding!!.selectFile.visibility = View.VISIBLE
    }

    private fun onBackClick(view: View) {
        // Hands back navigation to the host activity.
        requireActivity().onBackPressed()
    }

    private fun onContinueClick(view: View) {
        // Continue does nothing but warn until handleResult has stored a cached file path.
        if (scan.frontImage == null) {
            showError(getString(R.string.uq_scan_upload_no_file_selected))
            return
        }

        // Records that enrollment started on the scan page, using the ScannerActivity session id
        // and the document type.
        TracingExecutor.instance.trace(Trace(
            (requireActivity() as ScannerActivity).sessionId,
            TraceCategory.ENROLLMENT,
            TraceEvent.START,
            TraceStatus.SUCCESS,
            TracePage.SCAN,
            documentType = args.document.documentType
        ))

        // Uses the nav controller hosted in the activity's R.id.container and passes the whole
        // Scan, including frontImage, to the output destination.
        Navigation.findNavController(requireActivity(), R.id.container)
            .navigate(UploadFragmentToOutputArgs(scan))
    }

}
