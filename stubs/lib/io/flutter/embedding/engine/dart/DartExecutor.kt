// Stand-in for Flutter's DartExecutor (provided by the Flutter host program, not Maven Central);
// written from this project's callers.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
