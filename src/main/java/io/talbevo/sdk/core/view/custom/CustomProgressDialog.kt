/*
 * Dialog fragment that shows a loading message without a title bar. It reads an optional "title"
 * argument and falls back to a default string. A shared companion reference is cleared on detach,
 * and the view binding is held only between view creation and view destruction.
 */
package io.talbevo.sdk.core.view.custom

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.talbevo.sdk.CustomProgressDialogBinding
import io.talbevo.sdk.R

internal class CustomProgressDialog : DialogFragment() {

    companion object {
        /**
         * Reset to null in onDetach so a detached dialog is not held.
         */
        var instance: CustomProgressDialog? = null
    }

    internal var binding: CustomProgressDialogBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.uq_loading_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent and no attach, as the dialog hosts the root itself.
        return CustomProgressDialogBinding.inflate(inflater, null, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not retained after onDestroyView.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        instance = null
    }

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString("title") ?: getString(R.string.uq_initiating_data)
        view.findViewById<TextView>(R.id.tvMessage).text = title
    }
}
