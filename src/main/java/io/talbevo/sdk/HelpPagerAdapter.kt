/*
 * Serves a fixed list of help fragments to a pager, in which only the visible page is resumed.
 */
package io.talbevo.sdk

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import io.talbevo.sdk.core.view.BaseFragment

class HelpPagerAdapter(fm: FragmentManager, val pages: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment {
        // get fragment
        val page = pages[position]

        // update step progress
        page.updatePageProgress(position + 1, pages.size)

        // return page
        return page
    }
}
