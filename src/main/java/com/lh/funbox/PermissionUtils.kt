/*
 * Connects one Flutter method channel to native handlers that are registered at runtime.
 * createMethodChannel binds the channel to the engine's messenger. Each incoming call goes to
 * every registered handler through a OneReply, or, while none is registered, is queued with its
 * result. addMethodCallHandler hands the queue to the new handler and then clears it.
 */
package com.lh.funbox

import io.flutter.embedding.engine.FlutterEngine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object PermissionUtils {
    /**
     * Must match the channel name used on the Dart side.
     */
    private var CHANNEL = "com.funbox/call_native"
    private val methodChannelHandlerList = mutableListOf<MethodChannel.MethodCallHandler>()
    /**
     * Null until createMethodChannel runs; each run replaces it.
     */
    var methodChannel: MethodChannel? = null
    /**
     * Calls that arrived while no handler was registered, each kept with its original result.
     */
    private val methodCallHandlerInfos = mutableListOf<MethodCallHandlerInfo>()

    /**
     * The one reply to a call that several handlers receive: the first success or error, or
     * notImplemented once every handler has declined. Later replies are dropped.
     */
    private class OneReply(private val result: MethodChannel.Result, private var declines: Int) : MethodChannel.Result {
        private var replied = false

        override fun success(result: Any?) {
            if (!replied) {
                replied = true
                this.result.success(result)
            }
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            if (!replied) {
                replied = true
                result.error(errorCode, errorMessage, errorDetails)
            }
        }

        override fun notImplemented() {
            // declines starts at the handler count. With 3 handlers, only the third notImplemented
            // answers, and only if no handler has replied.
            if (--declines == 0 && !replied) {
                replied = true
                result.notImplemented()
            }
        }
    }

    data class MethodCallHandlerInfo(
        val call: MethodCall,
        val result: MethodChannel.Result
    )

    @JvmStatic
    fun addMethodCallHandler(handler: MethodChannel.MethodCallHandler) {
        methodChannelHandlerList.add(handler)
        // Replay calls that arrived before any handler was registered
        if (methodCallHandlerInfos.isNotEmpty()) {
            methodCallHandlerInfos.forEach {
                // Queued calls go only to the handler being added, with the raw result, so that
                // handler alone answers them.
                handler.onMethodCall(it.call, it.result)
            }
            methodCallHandlerInfos.clear()
        }

    }

    @JvmStatic
    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        methodChannel?.setMethodCallHandler { call, result ->
            if (methodChannelHandlerList.isNotEmpty()) {
                // Every handler receives the same call, and the caller gets one reply (see OneReply).
                val reply = OneReply(result, methodChannelHandlerList.size)
                methodChannelHandlerList.forEach {
                    it.onMethodCall(call, reply)
                }
            } else {
                methodCallHandlerInfos.add(MethodCallHandlerInfo(call, result))
            }

        }
    }


    @JvmStatic
    fun removeMethodCallHandler(handler: MethodChannel.MethodCallHandler) {
        methodChannelHandlerList.remove(handler)
    }
}
