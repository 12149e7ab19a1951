/*
 * A callable that can be invoked from any thread; it posts a task to the NFCActivity's UI thread,
 * and that task shows the timeout dialog.
 */
package io.talbevo.sdk

import io.talbevo.sdk.reader.passport.view.NFCActivity

internal class NfcActivityRefresher(
    private val activity: NFCActivity
) : () -> Unit {
    override fun invoke() {
        postRefresh()
    }

    fun postRefresh() {
        activity.runOnUiThread { refreshActivity(activity) }
    }

    companion object {
        fun refreshActivity(activity: NFCActivity) {
            activity.showTimeoutDialog()
        }
    }
}
