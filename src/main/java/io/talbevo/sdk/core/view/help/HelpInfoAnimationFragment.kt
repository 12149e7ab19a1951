/*
 * Shows one help page with a title, an animation image and a page-progress label. newInstance
 * stores a title resource and an animation resource in the arguments, and onCreate reads them
 * back. The page counters come from updatePageProgress; onSaveInstanceState writes them to the
 * saved state and onCreate restores them, so they survive recreation. onViewCreated fills the
 * title, image and label from these fields, with the binding alive only between onCreateView and
 * onDestroyView.
 */
package io.talbevo.sdk.core.view.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import io.talbevo.sdk.HelpInfoAnimationBinding
import io.talbevo.sdk.R
import io.talbevo.sdk.core.view.BaseFragment

class HelpInfoAnimationFragment : BaseFragment() {

    private var title: Int? = null
    private var titleString: String? = null
    private var animation: Int? = null
    /**
     * Both counters stay 0 until updatePageProgress runs or saved state restores them, so the
     * label shows 0 and 0 before that.
     */
    private var pageNumber: Int = 0
    private var totalPages: Int = 0
    private var binding: HelpInfoAnimationBinding? = null

    /**
     * This only stores the values. The label text is written in onViewCreated, so a call made
     * after the view exists changes what is shown only when the view is created again.
     */
    override fun updatePageProgress(page: Int, totalPage: Int) {
        this.pageNumber = page
        this.totalPages = totalPage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The counters come only from saved state, never from the arguments. They are restored
        // before the arguments are read.
        savedInstanceState?.let {
            pageNumber = it.getInt("page_number")
            totalPages = it.getInt("total_pages")
        }
        arguments?.let {
            // A missing "title" key reads as 0, which onViewCreated takes to mean "use
            // title_string". newInstance never sets title_string, so passing titleRes 0 there
            // leaves the title text null.
            title = it.getInt("title")
            titleString = it.getString("title_string")
            animation = it.getInt("anim")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.uq_core_fragment_help_info_animation, null, false)
        // The binding is built by hand rather than through bind(). The root must be a
        // RelativeLayout and is passed twice. Each required child is looked up by id, and a
        // missing one throws a NullPointerException that names its resource.
        binding =
                HelpInfoAnimationBinding(
                        view as RelativeLayout,
                        view,
                        view.findViewById(R.id.ivAnimation)
                            ?: throw NullPointerException(
                                    "Missing required view with ID: ${view.resources.getResourceName(R.id.ivAnimation)}"
                            ),
                        view.findViewById(R.id.page_number)
                            ?: throw NullPointerException(
                                    "Missing required view with ID: ${view.resources.getResourceName(R.id.page_number)}"
                            ),
                        view.findViewById(R.id.title)
                            ?: throw NullPointerException(
                                    "Missing required view with ID: ${view.resources.getResourceName(R.id.title)}"
                            ),
                )
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page_number", pageNumber)
        outState.putInt("total_pages", totalPages)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("NAME_SHADOWING") val binding = binding!!

        // A title of 0 uses titleString. Any other value is treated as a string resource id and
        // resolved with getString.
        binding.title.text = title?.let {
            when (it) {
                0 -> titleString
                else -> getString(it)
            }
        }

        animation?.let { binding.animation.setImageResource(it) }

        binding.pageNumber.run {
            // pageNumber and totalPages fill the format's first and second arguments in that
            // order. For example, page 2 of 5 passes 2 and then 5.
            text = String.format(getString(R.string.uq_page_number), pageNumber, totalPages)
            visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Only the title and animation resources go into the arguments. The page progress must be
         * supplied later through updatePageProgress.
         */
        fun newInstance(titleRes: Int, animRes: Int) = HelpInfoAnimationFragment().apply {
            arguments = Bundle().apply {
                putInt("title", titleRes)
                putInt("anim", animRes)
            }
        }
    }
}
