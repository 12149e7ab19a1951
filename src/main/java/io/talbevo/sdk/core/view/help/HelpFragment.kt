/*
 * Shows one help page with a title, a centred description and an optional image, all read from the
 * fragment arguments. onCreate copies the arguments into fields, onCreateView inflates and binds
 * the layout, and onViewCreated writes the fields into the views. When an image is set, a
 * SquareHeightListener waits for the first layout pass and then makes the image as tall as it is
 * wide. The binding exists only between onCreateView and onDestroyView, and the listener reads it
 * through the fragment.
 */
package io.talbevo.sdk.core.view.help

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import io.talbevo.sdk.HelpInfoTextBinding
import io.talbevo.sdk.R

class HelpFragment : Fragment() {

    private var title: String? = null
    private var description: String? = null
    private var image: Int? = null
    private var binding: HelpInfoTextBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title_string")
            description = it.getString("description_string")
            // A missing "image" key reads as 0, which onViewCreated treats as "no image". The
            // field stays null only when there are no arguments at all.
            image = it.getInt("image", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HelpInfoTextBinding.bind(layoutInflater.inflate(R.layout.uq_core_fragment_help_info_text, null, false))
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here until the next onCreateView the binding is null, so nothing may read it in
        // between.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("NAME_SHADOWING") val binding = binding!!

        binding.title.run {
            isAllCaps = false
            text = title
        }
        binding.description.run {
            text = description
            gravity = Gravity.CENTER
        }
        // Only 0 skips the image. Any other value, including null when there were no arguments,
        // reaches the else branch and attaches the listener. The resource is set only when the
        // value is non-null.
        when (image) {
            0 -> {}
            else -> {
                image?.let { binding.image.setImageResource(it) }
                binding.image.run {
                    viewTreeObserver.addOnGlobalLayoutListener(SquareHeightListener(this, this@HelpFragment))
                }
            }
        }
    }

    // Makes the image as high as it is wide once its layout is known.
    class SquareHeightListener(
            private val view: View,
            private val fragment: HelpFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first so it runs once. Setting layoutParams below starts
            // another layout pass, which would otherwise call it again.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val binding = fragment.binding!!
            (binding.image.layoutParams as RelativeLayout.LayoutParams).let {
                it.height = binding.image.width
                binding.image.layoutParams = it
            }
        }
    }
}
