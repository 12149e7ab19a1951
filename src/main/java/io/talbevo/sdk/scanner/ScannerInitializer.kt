/*
 * Loads the OpenCV native library, then builds ScannerExecutorHelper with the context.
 */
package io.talbevo.sdk.scanner

import android.content.Context
import io.talbevo.sdk.ScannerExecutorHelper

class ScannerInitializer(context: Context) {
    init {
        System.loadLibrary("opencv_java4")
        ScannerExecutorHelper(context)
    }
}
