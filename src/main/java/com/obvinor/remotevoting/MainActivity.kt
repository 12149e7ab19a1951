package com.obvinor.remotevoting

import io.flutter.embedding.android.FlutterActivity

/**
 * Adds no members of its own; all behaviour comes from FlutterActivity.
 */
class MainActivity: FlutterActivity() {
}
