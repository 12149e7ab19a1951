/*
 * Base fragment requiring subclasses to handle page progress as current page and total.
 */
package io.talbevo.sdk.core.view

import androidx.fragment.app.Fragment

abstract class BaseFragment: Fragment() {
    abstract fun updatePageProgress(page: Int, totalPage: Int)
}
