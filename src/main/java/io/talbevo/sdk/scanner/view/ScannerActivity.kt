/*
 * Runs the scanning flow for one Document taken from the launching intent, using a navigation
 * graph whose screens this activity moves between. onCreate sets the graph. It then shows either
 * the upload screen, the help page, or registers with the shared model loader.
 * ScannerExecutorHelper holds one listener and the loader state. Registering replays the current
 * state at once, so onStatusChanged moves the graph to the progress dialog while loading, to
 * permissions when done, or finishes with RESULT_CANCELED on error. Back presses ask for quit
 * confirmation, except on the camera screen when the help page is in use.
 */
package io.talbevo.sdk.scanner.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.Navigation
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.ErrorLogger
import io.talbevo.sdk.HelpDirection
import io.talbevo.sdk.Logger
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.ScannerExecutorHelper
import io.talbevo.sdk.ScannerListener
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.ToastUtils
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.domain.model.Document

class ScannerActivity : BaseActivity(), ScannerListener {

    private var dialog: Dialog? = null

    /**
     * Makes the SCAN view trace go out once per activity instance, on the first onResume rather
     * than on every resume.
     */
    private var pendingTrace: Boolean = true

    private lateinit var sharedPreferences: PreferenceStore

    private lateinit var errorLogger: ErrorLogger

    private lateinit var navController: NavController

    private lateinit var document: Document

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uq_scan_activity_scanner)

        // request required fields
        sharedPreferences = TalbevoSDK.appContainer.preferenceStore
        errorLogger = TalbevoSDK.appContainer.errorLogger

        navController = Navigation.findNavController(this, R.id.container)
        // The Document is required: `!!` throws if the intent has no "key_document" parcelable, so
        // onCreate crashes without it.
        document = intent?.extras?.getParcelable("key_document")!!

        // The same bundle serves as start arguments for the graph and as arguments for
        // upload_fragment; "error" is always null here.
        val dest = Bundle().apply {
            putParcelable("document", document)
            putParcelable("error", null)
        }
        navController.setGraph(R.xml.uq_scan_nav_graph, dest)

        // In upload mode the activity never registers with the model loader.
        if (document.isUploadEnabled) {
            navController.navigate(R.id.upload_fragment, dest)
        } else {
            // Right after setGraph the current destination is the graph's start destination. When
            // that is the progress dialog and help is enabled, the help page is shown first.
            if (navController.currentDestination?.id == R.id.progress_dialog_fragment) {
                if (document.isHelpPageVisible) {
                    navController.navigate(HelpDirection(document))
                }
            }

            // With help visible and not skipped, registration waits for the help page's scan
            // button. `!= true` also treats missing extras as "not skipped".
            if (document.isHelpPageVisible && intent?.extras?.getBoolean("key_skip_help") != true) {
                // handled in help page
            } else {
                registerMlListener()
            }
        }
    }


    override fun onResume() {
        super.onResume()

        if (pendingTrace) {
            TracingExecutor.instance.trace(
                Trace(sessionId, TraceCategory.ENROLLMENT, TraceEvent.VIEW, TraceStatus.SUCCESS, TracePage.SCAN, documentType = document.documentType)
            )
            pendingTrace = false
        }
    }

    /**
     * The identity check keeps a newer ScannerActivity that has already registered from being
     * detached when this one is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The loader keeps no reference to an activity that has ended.
        if (ScannerExecutorHelper.listener === this) ScannerExecutorHelper.listener = null
    }

    /**
     * Sets this activity as listener, then delivers the current state at once. A load that
     * finished before registration therefore still advances navigation. ERROR carries the stored
     * initError, and other states carry null.
     */
    fun registerMlListener() {
        Logger.log(message = "scanner ml listener set and status is ${ScannerExecutorHelper.state}")
        ScannerExecutorHelper.listener = this

        val state = ScannerExecutorHelper.state
        if (state == ScannerExecutorHelper.LoaderState.ERROR) {
            ScannerExecutorHelper.listener?.onStatusChanged(state, ScannerExecutorHelper.initError)
        } else {
            ScannerExecutorHelper.listener?.onStatusChanged(state, null)
        }
    }

    override fun onStatusChanged(status: ScannerExecutorHelper.LoaderState, throwable: Throwable?) {
        // Loader callbacks can arrive after the activity has ended; navigating then would act on a
        // dead activity's controller.
        if (isDestroyed) return

        Logger.log(message = "listener invoked with status $status")
        when (status) {
            // From the camera the camera action is used; any other destination takes the help
            // action.
            ScannerExecutorHelper.LoaderState.LOADING -> {
                val dir =
                    if (navController.currentDestination?.id == R.id.camera_fragment) {
                        ActionOnlyNavDirections(R.id.action_camera_to_progress_dialog)
                    } else {
                        ActionOnlyNavDirections(R.id.action_help_to_progress_dialog)
                    }
                navController.navigate(dir)
            }
            ScannerExecutorHelper.LoaderState.DONE -> {
                // Example: DONE while the progress dialog is showing takes
                // action_dialog_to_permission. Any destination other than the dialog or the camera
                // takes the help action.
                val dir = when (navController.currentDestination?.id) {
                    R.id.progress_dialog_fragment -> ActionOnlyNavDirections(R.id.action_dialog_to_permission)

                    R.id.camera_fragment -> ActionOnlyNavDirections(R.id.action_camera_to_permissions)

                    else -> ActionOnlyNavDirections(R.id.action_help_to_permission)
                }
                navController.navigate(dir)
            }
            ScannerExecutorHelper.LoaderState.ERROR -> {
                val tag = ScannerActivity::class.java.name
                ToastUtils.showToast(applicationContext, R.string.uq_error_something_wrong)
                // On ERROR the throwable must be non-null, so initError has to be set whenever the
                // state is ERROR; otherwise this throws.
                Logger.error(tag, throwable!!)

                // Reports the full stack trace as a string, together with a fixed message.
                errorLogger.logError(token, Log.getStackTraceString(throwable), "Model loading failed")

                setResult(RESULT_CANCELED)
                finish()

                // detach this activity from the model loader
                Logger.log(message = "scanner ml listener set and status is ${ScannerExecutorHelper.state}")
                // Detaches this finishing activity so later loader updates no longer reach it.
                ScannerExecutorHelper.listener = null

                val state = ScannerExecutorHelper.state
                if (state == ScannerExecutorHelper.LoaderState.ERROR) {
                    ScannerExecutorHelper.listener?.onStatusChanged(state, ScannerExecutorHelper.initError)
                } else {
                    ScannerExecutorHelper.listener?.onStatusChanged(state, null)
                }
            }
        }
    }

    override fun onBackPressed() {
        // On the camera screen with help enabled, default back handling returns to the previous
        // screen without a prompt.
        if (navController.currentDestination?.id == R.id.camera_fragment && document.isHelpPageVisible) {
            super.onBackPressed()
            return
        }

        // prompt user for cancel
        if (dialog?.isShowing == false || dialog == null) {
            // A dialog is built only when none is showing, so repeated back presses don't stack
            // dialogs. Because it is not cancelable, only its two buttons close it.
            dialog = AlertDialog.Builder(this)
                .setMessage(R.string.uq_error_quit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.uq_yes) { dialogInterface: DialogInterface, _: Int -> onQuitConfirmed(dialogInterface) }
                .setNegativeButton(R.string.uq_no) { dialogInterface: DialogInterface, _: Int -> onQuitCancelled(dialogInterface) }
                .show()
        }
    }

    private fun onQuitCancelled(dialogInterface: DialogInterface) {
        // Clearing the field lets the next back press build a fresh dialog.
        dialog = null
        dialogInterface.dismiss()
    }

    private fun onQuitConfirmed(dialogInterface: DialogInterface) {
        dialog = null
        // Confirming quits the whole flow with RESULT_CANCELED, the same result used for loader
        // errors.
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Returns an empty string when no session id is stored; the value is used in traces.
     */
    val sessionId: String
        get() {
            return sharedPreferences.getString("key_session_id") ?: ""
        }

    /**
     * On API 30 and above, the window draws behind the bars and the bars reappear briefly on
     * swipe. Older versions get the same effect from immersive-sticky flags.
     */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /**
     * Undoes hideSystemBars: on API 30 and above it restores decor fitting and shows the bars, and
     * on older versions it clears all visibility flags.
     */
    fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }
}
