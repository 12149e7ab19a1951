/*
 * Shows the pre-scan help page for the Document passed in the navigation arguments. The title and
 * description name the document type, falling back to a generic ID name, and an animation matches
 * passport-like or ID documents. Its scan button hands control back to ScannerActivity to register
 * with the model loader, and its back button goes through the activity's back handling.
 */
package io.talbevo.sdk.scanner.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import io.talbevo.sdk.R
import io.talbevo.sdk.ScannerHelpArgs
import io.talbevo.sdk.UqScanFragmentScannerHelpBinding
import io.talbevo.sdk.core.domain.model.DocumentType

class ScannerHelpFragment: Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment holds no view after it
     * is torn down.
     */
    private var binding: UqScanFragmentScannerHelpBinding? = null

    private val viewModel: ScannerHelpArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = UqScanFragmentScannerHelpBinding.inflate(layoutInflater, null, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val formatTitle = getString(R.string.uq_scan_help_page_title)
        // With no documentType, the generic ID card name is shown, as the ID animation is below.
        binding!!.helpInfo.title.text = String.format(formatTitle, getString(viewModel.document.documentType?.description ?: R.string.uq_generic_id_description))

        val formatDescription =  getString(R.string.uq_scan_help_page_description)
        binding!!.helpInfo.description.apply {
            text = String.format(formatDescription, getString(viewModel.document.documentType?.description ?: R.string.uq_generic_id_description))
            gravity = Gravity.CENTER_HORIZONTAL
        }

        binding!!.helpInfo.image.apply {
            // PASSPORT and UAE_VISA get the passport animation; every other type, including null,
            // gets the ID animation.
            if (viewModel.document.documentType == DocumentType.PASSPORT || viewModel.document.documentType == DocumentType.UAE_VISA) {
                setImageResource(R.drawable.uq_animation_scan_passport)
            } else {
                setImageResource(R.drawable.uq_animation_scan_id)
            }
        }

        // Delegating to the activity applies its quit-confirmation logic.
        binding!!.toolbar.backButton.setOnClickListener { requireActivity().onBackPressed() }
        binding!!.helpInfo.scanButton.visibility = View.VISIBLE
        // The cast assumes the host is ScannerActivity and throws otherwise.
        binding!!.helpInfo.scanButton.setOnClickListener { (requireActivity() as ScannerActivity).registerMlListener() }
    }
}
