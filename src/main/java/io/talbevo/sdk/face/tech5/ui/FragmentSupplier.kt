/*
 * Wraps one fragment as a function that returns it on every call.
 */
package io.talbevo.sdk.face.tech5.ui

import androidx.fragment.app.Fragment

class FragmentSupplier(val fragment: Fragment) : () -> Fragment {
    override operator fun invoke(): Fragment {
        return fragment
    }
}
