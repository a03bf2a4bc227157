// Stand-in for Flutter's MethodCall (provided by the Flutter host program, not Maven Central);
// written from this project's callers.
package io.flutter.plugin.common

/**
 * Lacks Flutter's argument(key) and hasArgument helpers.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
