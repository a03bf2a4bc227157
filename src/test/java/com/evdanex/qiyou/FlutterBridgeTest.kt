/*
 * Tests PermissionUtils' handling of the native channel by delivering MethodCalls straight into
 * its messenger, as the Dart side would, and recording what the registered handlers receive. The
 * cases cover a call that arrives before any handler exists, delivery to every handler, removing a
 * handler, and choosing a single reply when several handlers share a call. The last case checks
 * the outgoing onLoginInvalidity call. Each test removes the handlers it added, so later tests
 * start without them.
 */
package com.evdanex.qiyou

import com.lh.funbox.PermissionUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls on QiYouApp's "com.funbox/call_native" channel, delivered as the Dart side would. */
@RunWith(RobolectricTestRunner::class)
class FlutterBridgeTest {
    private val channel = "com.funbox/call_native"
    /**
     * The messenger behind the app's channel: deliver feeds it incoming calls, and invoked lists
     * the calls sent out on it.
     */
    private val messenger get() = PermissionUtils.methodChannel!!.messenger
    /**
     * A result that ignores every reply, for tests that check only delivery.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    /**
     * Records each call together with the result object it came with, and never replies.
     */
    private class Recorder : MethodChannel.MethodCallHandler {
        val calls = mutableListOf<Pair<MethodCall, MethodChannel.Result>>()
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            calls += call to result
        }
    }

    @Test
    fun callBeforeAnyHandlerIsReplayedWithItsResultToTheFirstHandlerOnly() {
        val call = MethodCall("getInfo", null)
        // The call arrives while no handler is registered, so it has to be held until one is
        // added.
        messenger.deliver(channel, call, result)
        val first = Recorder()
        val later = Recorder()
        PermissionUtils.addMethodCallHandler(first)
        PermissionUtils.addMethodCallHandler(later)
        // The held call reaches the first handler with the same call and result objects; the
        // handler added afterwards never sees it.
        assertEquals(1, first.calls.size)
        assertSame(call, first.calls[0].first)
        assertSame(result, first.calls[0].second)
        assertEquals(0, later.calls.size)
        PermissionUtils.removeMethodCallHandler(first)
        PermissionUtils.removeMethodCallHandler(later)
    }

    @Test
    fun everyHandlerGetsTheCallAndARemovedOneNoMore() {
        val a = Recorder()
        val b = Recorder()
        PermissionUtils.addMethodCallHandler(a)
        PermissionUtils.addMethodCallHandler(b)
        messenger.deliver(channel, MethodCall("one", null), result)
        PermissionUtils.removeMethodCallHandler(a)
        messenger.deliver(channel, MethodCall("two", 2), result)
        // After its removal, a receives nothing more, while b receives both calls in order.
        assertEquals(listOf("one"), a.calls.map { it.first.method })
        assertEquals(listOf("one", "two"), b.calls.map { it.first.method })
        PermissionUtils.removeMethodCallHandler(b)
    }

    @Test // Flutter takes one reply a call: a handler's answer, not another's decline
    fun handlersSharingACallGiveOneReply() {
        val replies = mutableListOf<String>()
        val once = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error $errorCode" }
            override fun notImplemented() { replies += "notImplemented" }
        }
        // decline answers notImplemented to everything; answer replies only to getInfo and
        // declines everything else.
        val decline = MethodChannel.MethodCallHandler { _, r -> r.notImplemented() }
        val answer = MethodChannel.MethodCallHandler { c, r -> if (c.method == "getInfo") r.success("info") else r.notImplemented() }
        PermissionUtils.addMethodCallHandler(decline)
        PermissionUtils.addMethodCallHandler(answer)
        messenger.deliver(channel, MethodCall("getInfo", null), once)
        messenger.deliver(channel, MethodCall("other", null), once)
        // getInfo yields only answer's success, even though decline was added first; a call that
        // no handler answers yields a single notImplemented.
        assertEquals(listOf("success info", "notImplemented"), replies)
        PermissionUtils.removeMethodCallHandler(decline)
        PermissionUtils.removeMethodCallHandler(answer)
    }

    @Test
    fun loginInvalidityIsSentOnTheChannel() {
        // The outgoing call must go out on the same channel name that incoming calls use.
        QiYouApp.getFunBoxFlutterMethod().onLoginInvalidity()
        assertEquals(listOf(channel to "onLoginInvalidity"), messenger.invoked.map { it.first to it.second.method })
    }
}
