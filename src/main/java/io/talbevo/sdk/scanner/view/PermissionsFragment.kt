/*
 * Checks the camera permission before any scanning starts. When the permission is already granted,
 * it navigates straight on with the Document taken from the activity's "key_document" extra.
 * Otherwise it asks for the permission, and onPermissionResult either navigates the same way or
 * cancels the activity.
 */
package io.talbevo.sdk.scanner.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import io.talbevo.sdk.PermissionsGrantedAction
import io.talbevo.sdk.R
import io.talbevo.sdk.ToastUtils
import io.talbevo.sdk.core.domain.model.Document

class PermissionsFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request launcher is registered in onCreate, before the fragment is started,
            // which registerForActivityResult requires.
            registerForActivityResult(RequestPermission()) {
                onPermissionResult(this, it)
            }.launch(
                Manifest.permission.CAMERA
            )
        } else {
            // The Document comes from the hosting activity's intent extras; if it is missing, the
            // cast to the non-null Document throws. The second argument, null, means no error is
            // passed to the next screen.
            Navigation.findNavController(requireActivity(), R.id.container).navigate(
                PermissionsGrantedAction(
                    requireActivity().intent?.extras?.getParcelable<Document>("key_document") as Document,
                    null
                )
            )
        }
    }

    private companion object {
        fun onPermissionResult(f: PermissionsFragment, granted: Boolean) {
            if (granted) {
                Navigation.findNavController(f.requireActivity(), R.id.container).navigate(
                    PermissionsGrantedAction(
                        f.requireActivity().intent?.extras?.getParcelable<Document>("key_document") as Document,
                        null
                    )
                )
            } else {
                // On denial the user sees a toast, and the activity finishes with RESULT_CANCELED
                // so the caller can tell this apart from a completed scan.
                ToastUtils.showToast(f.requireContext(), R.string.uq_error_permission_denied)

                f.requireActivity().run {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
    }
}
