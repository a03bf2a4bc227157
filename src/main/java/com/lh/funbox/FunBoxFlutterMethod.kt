/*
 * Sends onLoginInvalidity to Flutter with no arguments; nothing is sent while methodChannel is
 * null.
 */
package com.lh.funbox

/** Calls from the app to the Flutter side, sent on PermissionUtils.methodChannel. */
class FunBoxFlutterMethod {
    fun onLoginInvalidity() {
        PermissionUtils.methodChannel?.invokeMethod("onLoginInvalidity", null)
    }
}
