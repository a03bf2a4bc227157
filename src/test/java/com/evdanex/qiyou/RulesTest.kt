/*
 * Checks UnitUtil's size, count and date formatting, how ResultObserver sorts responses into
 * success and error, and how often RetryWithDelay resubscribes, all by calling the code directly.
 * Toasts are read through Robolectric's ShadowToast.
 */
package com.evdanex.qiyou

import com.evdanex.qiyou.http.retrofit.BaseResponse
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay
import com.evdanex.qiyou.util.UnitUtil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** The rules the lists and requests rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun sizesCountsAndDates() {
        // zao scales bytes by 1024 to one decimal: 524288 is 512 × 1024, 1572864 is 1.5 × 1048576,
        // and 2147483648 is 2 × 1024³; null gives an empty result.
        assertEquals("512.0K", UnitUtil.zao("524288"))
        assertEquals("1.5M", UnitUtil.zao("1572864"))
        assertEquals("2.0G", UnitUtil.zao("2147483648"))
        assertEquals("", UnitUtil.zao(null))
        // wan keeps numbers below 10000 as they are and divides larger ones by 10000 to one
        // decimal, so 12345 gives 1.2 with the 万 suffix.
        assertEquals("9999", UnitUtil.wan("9999"))
        assertEquals("1.2万", UnitUtil.wan("12345"))
        assertEquals("", UnitUtil.timeStamp2Date(null))
    }

    /**
     * Records each callback in order; error still calls super, so the base class shows its toast
     * when toast is true.
     */
    private class Observed(toast: Boolean) : ResultObserver<String>(toast) {
        val seen = mutableListOf<String>()
        override fun success(t: String) {
            seen += "success $t"
        }

        override fun error(msg: String, code: Int) {
            super.error(msg, code)
            seen += "error $msg $code"
        }
    }

    /**
     * The message is m followed by the code, so each recorded error shows which response produced
     * it.
     */
    private fun response(code: Int, data: String?) = BaseResponse<String>().apply { this.code = code; msg = "m$code"; this.data = data }

    @Test
    fun resultObserverUnwrapsOnlySuccessWithData() {
        val quiet = Observed(false)
        quiet.onNext(response(200, "x"))
        // A 200 without data counts as an error with code 200, and a thrown IOException becomes an
        // error with its message and code -1.
        quiet.onNext(response(200, null))
        quiet.onNext(response(400, "x"))
        quiet.onError(IOException("offline"))
        assertEquals(listOf("success x", "error m200 200", "error m400 400", "error offline -1"), quiet.seen)
        // The observer built with false shows no toast; the one built with true toasts the
        // response's message.
        assertNull(ShadowToast.getTextOfLatestToast())
        Observed(true).onNext(response(500, null))
        assertEquals("m500", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun retryWithDelayResubscribesThenPassesTheErrorOn() {
        var subscriptions = 0
        // defer counts each subscription; with two retries the source is subscribed three times,
        // once plus two.
        val error = Observable.defer { subscriptions++; Observable.error<Int>(IOException("down")) }
            .retryWhen(RetryWithDelay(2, 10)).blockingIterable().runCatching { first() }.exceptionOrNull()
        assertEquals(3, subscriptions)
        // blockingIterable may wrap a checked exception, so either the cause's message or the
        // error's own message is accepted.
        assertEquals("down", error?.cause?.message ?: error?.message)
    }
}
