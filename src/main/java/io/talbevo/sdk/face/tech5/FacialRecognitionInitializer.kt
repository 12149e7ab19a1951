/*
 * Sets up the core SDK by constructing a CoreInitializer with the given context.
 */
package io.talbevo.sdk.face.tech5

import android.content.Context
import io.talbevo.sdk.CoreInitializer

internal class FacialRecognitionInitializer(context: Context) {

    init {
        CoreInitializer(context)
    }

}
