package io.talbevo.sdk.face.tech5.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.app.ActivityCompat
import io.talbevo.sdk.AccountRecoveryData
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.FaceInputData
import io.talbevo.sdk.FacialRecognitionConfiguration
import io.talbevo.sdk.PermissionList
import io.talbevo.sdk.R
import io.talbevo.sdk.ToastUtils

class VerificationActivity: BaseActivity() {

    var facialSpec: FacialRecognitionConfiguration?= null

    /**
     * API 30 and up uses the insets controller. Older versions fall back to the deprecated
     * visibility flags.
     */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            // Read through decorView, which is made on demand: a face fragment restored after
            // recreation calls this before the layout is set.
            window.decorView.windowInsetsController?.let { controller ->
                controller.hide(android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars())
                controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is built here, so a face fragment restored after recreation finds its
        // container; the fragment itself is added only once the permission result arrives.
        setContentView(R.layout.uq_face_activity_facial_recognition)
        ActivityCompat.requestPermissions(this, PermissionList.permissions, REQUEST_PERMISSION_REQ_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_PERMISSION_REQ_CODE -> {
                // Only the first permission is checked. An empty result, as on a cancelled
                // request, counts as a denial.
                if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(this, R.string.uq_error_permission_denied)
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
            }
        }

        // Any request code other than this one also continues straight to adding the face fragment.
        // The tag check stops a second fragment from being added when one already exists, for
        // example after recreation.
        if(supportFragmentManager.findFragmentByTag("FacialRecognitionFragment") == null) {

            val fragmentInstance = FacialRecognitionFragment()
            val bundle = Bundle()

            // Lookup order: AccountRecoveryData, then FaceInputData, else a bare configuration.
            // The fragment receives it under the same key it was read from.
            val data = intent?.extras?.getParcelable<Parcelable>("data")
            if(data is AccountRecoveryData) {
                facialSpec = data.facialRecognitionConfiguration
                bundle.putParcelable("data", data)
            } else if(data is FaceInputData) {
                facialSpec = data.facialRecognitionConfiguration
                bundle.putParcelable("data", data)
            } else {
                // The unchecked cast throws if the extra is missing or of another type.
                facialSpec = intent?.extras?.getParcelable<Parcelable>("key_facial_recognition") as FacialRecognitionConfiguration
                bundle.putParcelable("key_facial_recognition", facialSpec)
            }
            fragmentInstance.arguments = bundle

            supportFragmentManager.beginTransaction().apply {
                add(R.id.frame_layout, fragmentInstance, "FacialRecognitionFragment")
                commit()
            }

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars hidden with a swipe, or brought back by a dialog, are hidden again whenever focus
        // returns.
        if (hasFocus) hideSystemBars()
    }

    companion object {
        private const val REQUEST_PERMISSION_REQ_CODE = 10
    }
}
