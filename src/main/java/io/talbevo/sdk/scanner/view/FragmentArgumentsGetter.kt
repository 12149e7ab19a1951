/*
 * Returns a fragment's arguments Bundle on each call, throwing IllegalStateException when none are
 * set.
 */
package io.talbevo.sdk.scanner.view

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsGetter(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
