// Stand-in for Flutter's BinaryMessenger (provided by the Flutter host program, not Maven Central);
// written from this project's callers. deliver() plays the Dart side's part.
package io.flutter.plugin.common

/**
 * Passes MethodCall objects, where Flutter's interface passes encoded bytes.
 */
class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Calls the native side made through MethodChannel.invokeMethod: (channel name, call). */
    val invoked: MutableList<Pair<String, MethodCall>> = ArrayList()

    fun deliver(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
        if (handler != null) handler.onMethodCall(call, result) else result.notImplemented()
    }
}
