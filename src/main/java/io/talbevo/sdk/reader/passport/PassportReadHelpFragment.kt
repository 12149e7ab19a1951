/*
 * Shows a swipeable series of passport-reading help pages. onCreateView inflates the layout and
 * checks that the required views are present, throwing if any is missing. onViewCreated then calls
 * setupHelpPages. That method builds four animation pages, gives them to a pager adapter that uses
 * the child fragment manager, and connects the back button to the activity's back handling.
 */
package io.talbevo.sdk.reader.passport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import io.talbevo.sdk.HelpPagerAdapter
import io.talbevo.sdk.R
import io.talbevo.sdk.ToolbarBinding
import io.talbevo.sdk.core.view.BaseFragment
import io.talbevo.sdk.core.view.help.HelpInfoAnimationFragment

class PassportReadHelpFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the inflated root becomes the fragment's view as it is.
        val view = layoutInflater.inflate(R.layout.uq_read_activity_passport_help, null, false)

        // Verify that the layout holds every required view, as view binding does
        var missingId = R.id.pageIndicatorView
        // Checks run in order: page indicator, toolbar, pager. missingId always holds the ID under
        // test, so the exception names the first view that is absent.
        if (view.findViewById<PageIndicatorView>(missingId) != null) {
            missingId = R.id.toolbar
            val toolbarView = view.findViewById<View>(missingId)
            if (toolbarView != null) {
                ToolbarBinding.bind(toolbarView)
                missingId = R.id.viewPager
                if (view.findViewById<ViewPager>(missingId) != null) {
                    // The cast throws ClassCastException if the layout's root is not a
                    // FrameLayout.
                    return view as FrameLayout
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHelpPages()
    }

    fun setupHelpPages() {

        // Pages appear in the pager in the order they are added to this list.
        val fragmentList: ArrayList<BaseFragment> = ArrayList()

        val item2 = HelpInfoAnimationFragment.newInstance(
            R.string.uq_read_passport_help_page2_title,
            R.drawable.uq_read_passport_ic_remove_cover,
        )
        fragmentList.add(item2)

        val item3 = HelpInfoAnimationFragment.newInstance(
            R.string.uq_read_passport_help_page3_title,
            R.drawable.uq_animation_read_passport_nfc_help_1,
        )
        fragmentList.add(item3)

        val item4 = HelpInfoAnimationFragment.newInstance(
            R.string.uq_read_passport_help_page4_title,
            R.drawable.uq_animation_read_passport_nfc_help_2,
        )
        fragmentList.add(item4)

        val item5 = HelpInfoAnimationFragment.newInstance(
            R.string.uq_read_passport_help_page5_title,
            R.drawable.uq_animation_read_passport_nfc_help_3,
        )
        fragmentList.add(item5)

        // The adapter uses the child fragment manager, so this fragment owns the page fragments.
        val adapter = HelpPagerAdapter(childFragmentManager, fragmentList)

        // The view is already set here because setupHelpPages runs from onViewCreated; if it is
        // called with no view, nothing is wired.
        view?.apply {
            findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
            findViewById<ImageButton>(R.id.btnBack)?.setOnClickListener {
                onBackClicked(it)
            }
        }
    }

    /**
     * Goes through the activity's back handling, so leaving works the same way as the system back
     * key.
     */
    private fun onBackClicked(view: View?) {
        requireActivity().onBackPressed()
    }
}
