// Stand-in for the Flutter engine (provided by the Flutter host program, not Maven Central);
// written from this project's callers.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Ignores context, which Flutter's engine uses to load its native library.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
