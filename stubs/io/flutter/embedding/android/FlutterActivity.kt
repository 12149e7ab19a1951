package io.flutter.embedding.android

import android.app.Activity

/**
 * Stand-in for the Flutter host activity that the app's MainActivity extends (the Flutter
 * embedding is not served on Maven Central). A plain activity: it hosts no Flutter engine.
 */
open class FlutterActivity : Activity()
