package io.talbevo.sdk.core

import android.os.Bundle
import io.talbevo.sdk.BaseActivity

/**
 * Runs an enrollment's steps for each document, then the face step, and returns their results.
 */
class EnrollmentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        throw NotImplementedError("The enrollment flow (EnrollmentActivity)")
    }
}
