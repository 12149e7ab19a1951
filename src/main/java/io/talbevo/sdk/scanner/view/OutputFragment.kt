/*
 * Shows the end of a scan: it sends the captured document images to an OutputViewModel for
 * validation and turns the outcome into either an activity result or a move back to capture.
 * onViewCreated registers observers on the view model's result and state LiveData and then starts
 * validate with the activity token and the scan arguments. The companion handlers react to those
 * streams. A success puts the claims into the activity result and closes the activity. A LOADING
 * state shows or reuses a progress dialog, and a FAILURE dismisses it and routes back to upload or
 * camera. onDestroy clears the SDK cache folder that holds the scan files.
 */
package io.talbevo.sdk.scanner.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.Navigation
import io.talbevo.sdk.ActionOutputFragmentToCameraFragment
import io.talbevo.sdk.ActionOutputFragmentToUploadFragment
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.ErrorHandler
import io.talbevo.sdk.Logger
import io.talbevo.sdk.OutputFragmentArgs
import io.talbevo.sdk.OutputViewModel
import io.talbevo.sdk.OutputViewModelFactory
import io.talbevo.sdk.R
import io.talbevo.sdk.Resource
import io.talbevo.sdk.Status
import io.talbevo.sdk.ValidationResult
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.core.view.custom.CustomProgressDialog
import java.io.File
import java.io.Serializable

internal class OutputFragment : Fragment() {

    /**
     * The navigation arguments are read lazily from the fragment's arguments Bundle; reaching args
     * before arguments are set throws IllegalStateException.
     */
    private val args: OutputFragmentArgs by NavArgsLazy(OutputFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    /**
     * The view model is scoped to this fragment's own ViewModelStore and is built by a factory
     * from the shared repository in TalbevoSDK.appContainer.
     */
    private val viewModel: OutputViewModel by createViewModelLazy(
        OutputViewModel::class,
        { viewModelStore },
        { OutputViewModelFactory(TalbevoSDK.appContainer.repository) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (requireActivity() as ScannerActivity).showSystemBars()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uq_scan_fragment_output, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // delete the cached files whenever OutputFragment.onDestroy() is called
        val files = File(requireContext().cacheDir, "io.talbevo.sdk").apply {
            // mkdirs makes sure the folder exists; list() can still return null, and the safe call
            // then skips deleting.
            mkdirs()
        }
        // Only the direct children are deleted, and each result is logged, so a file that fails to
        // delete shows up as false in the log.
        files.list()?.forEach {
            val fileDeleted = File(files, it).delete()
            Logger.log("OutputFragment", "deleted file $it $fileDeleted")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        // Both observers are registered before validation starts, so its states and result reach
        // onScanResult and onValidationState.
        viewModel.validate(
            token = (requireActivity() as BaseActivity).token,
            args.scan.document.documentType.toString(),
            args.scan.frontImage?.let(::File),
            args.scan.backImage?.let(::File),
            args.scan.document.isExpiredDocumentAllowed,
            args.scan.document.minimumAge,
        )
    }

    private fun observeViewModel() {
        viewModel.result.observe(viewLifecycleOwner) { onScanResult(this, it) }
        viewModel.state.observe(viewLifecycleOwner) { onValidationState(this, it) }
    }

    private fun navigateToScan(error: Throwable?) {
        val navController = Navigation.findNavController(requireActivity(), R.id.container)

        // A rejected scan goes back to the upload screen when the document allows uploads, and
        // otherwise back to the camera; the document and any error go along as arguments.
        val navRes = if (args.scan.document.isUploadEnabled) {
            ActionOutputFragmentToUploadFragment(args.scan.document, error)
        } else {
            ActionOutputFragmentToCameraFragment(args.scan.document, error)
        }

        navController.navigate(navRes)
    }

    /**
     * These handlers take the fragment as an explicit parameter instead of reaching it through an
     * implicit receiver.
     */
    private companion object {
        fun onScanResult(f: OutputFragment, result: ValidationResult) {
            // The additional claims are merged in only when there are any, and the faceImage key
            // is then removed before the map goes into the "data" extra.
            val claims = result.claims.run { if (result.additionalClaims.isNotEmpty()) { plus(result.additionalClaims) } else { this } }
            val jsonObject = claims - "faceImage"

            f.requireActivity().run {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", jsonObject as Serializable))
                finish()
            }
        }

        fun onValidationState(f: OutputFragment, state: Resource) {
            when (state.status) {
                Status.LOADING -> {
                    val fm = f.childFragmentManager
                    val dialogTitle = f.getString(R.string.uq_validating_data)

                    val transaction = fm.beginTransaction()
                    // The dialog is looked up by its "dialog" tag, so repeated LOADING states
                    // reuse one dialog and do not stack new ones.
                    val previous = fm.findFragmentByTag("dialog")

                    if (previous != null) {
                        previous.view?.findViewById<TextView>(R.id.tvMessage)?.text = dialogTitle
                        previous.arguments?.putString("title", dialogTitle)
                        // One still showing only gets the new text; showing it again would add
                        // it twice.
                        if (!previous.isAdded) (previous as DialogFragment).show(fm, "dialog")
                    } else {
                        // This branch adds the new dialog to the back stack inside the same
                        // transaction that adds it.
                        transaction.addToBackStack(null)
                        CustomProgressDialog().apply {
                            arguments = Bundle().apply { putString("title", dialogTitle) }
                            isCancelable = false
                            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.uq_loading_dialog_style)
                            transaction.add(this, "dialog")
                            // The new dialog is stored in the shared instance field so that the
                            // FAILURE branch can dismiss it without looking it up.
                            CustomProgressDialog.instance = this
                        }
                    }
                    transaction.commit()
                }
                Status.FAILURE -> {
                    CustomProgressDialog.instance?.dismiss()
                    // A FAILURE state is expected to carry an error; if it has none, the !!
                    // throws.
                    val e = state.error!!
                    Logger.error(f.javaClass.name, e)
                    // An API 400 other than INVALID_INPUT goes straight back to capture with the
                    // exception attached. Other errors go to ErrorHandler first: for an
                    // ApiException the screen returns to capture only when the handler returns
                    // null, and any other error always returns without an error argument.
                    if (e is ApiException && e.errorCode == 400 && e.errorMessage != "INVALID_INPUT") {
                        f.navigateToScan(e)
                    } else {
                        val error = ErrorHandler(f.requireContext()).handleError(f.requireActivity() as BaseActivity, e, true)
                        if (e is ApiException) {
                            if (error == null) f.navigateToScan(null)
                        } else {
                            f.navigateToScan(null)
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
