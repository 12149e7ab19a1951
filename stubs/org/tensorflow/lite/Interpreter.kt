package org.tensorflow.lite

import java.nio.ByteBuffer

/**
 * Stand-in for the TensorFlow Lite interpreter: the served build runs only on Android's natives.
 * It holds the model it was given; running a model is not done yet.
 */
class Interpreter(val model: ByteBuffer, val options: Options) {

    class Options {
        var useXNNPACK = false
            private set

        fun setUseXNNPACK(useXNNPACK: Boolean): Options {
            this.useXNNPACK = useXNNPACK
            return this
        }
    }

    fun run(input: Any, output: Any) {
        throw NotImplementedError("Document scanning with the camera: the interpreter stand-in's models")
    }
}
