package com.obvinor.remotevoting

import io.flutter.embedding.android.a

/**
 * Adds no members of its own; all behaviour comes from a.
 */
class MainActivity: a() {
}
