/*
 * Shows one help page with a title, a description, an optional image and a page-progress label.
 * The title and the description each come from a string resource id, or from a plain string
 * argument when that id is 0. The page counters are set through updatePageProgress and are not
 * written to saved state, so after recreation they read 0 until set again. onViewCreated fills
 * every view from the fields read in onCreate.
 */
package io.talbevo.sdk.core.view.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.talbevo.sdk.HelpInfoTextBinding
import io.talbevo.sdk.R
import io.talbevo.sdk.core.view.BaseFragment

class HelpInfoTextFragment : BaseFragment() {

    private var title: Int? = null
    private var titleString: String? = null
    private var description: Int? = null
    private var descriptionString: String? = null
    private var image: Int? = null
    private var pageNumber: Int = 0
    private var totalPages: Int = 0
    private var binding: HelpInfoTextBinding? = null

    override fun updatePageProgress(page: Int, totalPage: Int) {
        this.pageNumber = page
        this.totalPages = totalPage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            titleString = it.getString("title_string")
            // Missing "title" or "description" keys read as 0, which selects the matching
            // plain-string argument.
            title = it.getInt("title")
            description = it.getInt("description")
            descriptionString = it.getString("description_string")
            image = it.getInt("image", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HelpInfoTextBinding.bind(layoutInflater.inflate(R.layout.uq_core_fragment_help_info_text, null, false))
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("NAME_SHADOWING") val binding = binding!!

        binding.title.text = title?.let {
            when (it) {
                0 -> titleString
                else -> getString(it)
            }
        }
        // A description of 0 uses descriptionString, so a page can carry literal text instead of a
        // resource. If both are absent, the text becomes null.
        binding.description.text = description?.let {
            when (it) {
                0 -> descriptionString
                else -> getString(it)
            }
        }
        // Both null (no arguments) and 0 (no "image" key) leave the image view as the layout
        // defines it.
        when (image) {
            null, 0 -> {}
            else -> {
                binding.image.setImageResource(image!!)
            }
        }
        binding.pageNumber.run {
            // The counters fill the format's first and second arguments, so page 3 of 4 passes 3
            // and then 4.
            text = String.format(getString(R.string.uq_page_number), pageNumber, totalPages)
            visibility = View.VISIBLE
        }
    }
}
