// Stand-in for Flutter's MethodChannel (provided by the Flutter host program, not Maven Central);
// written from this project's callers.
package io.flutter.plugin.common

class MethodChannel(val messenger: BinaryMessenger, private val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    /**
     * Only records the call, where Flutter's sends it to the Dart side.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invoked.add(name to MethodCall(method, arguments))
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
