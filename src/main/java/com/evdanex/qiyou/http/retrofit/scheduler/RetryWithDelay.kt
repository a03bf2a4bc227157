/*
 * Retry policy for retryWhen: each upstream error becomes a timer whose tick resubscribes, until
 * the count passes maxRetries. Example with maxRetries 2 and delayMillis 500: the first two errors
 * each wait 500 ms and retry, and the third error reaches the subscriber.
 */
package com.evdanex.qiyou.http.retrofit.scheduler

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/** For retryWhen: resubscribes up to maxRetries times, delayMillis after each error, then passes the error on. */
class RetryWithDelay(private val maxRetries: Int, private val delayMillis: Long) :
    Function<Observable<out Throwable>, ObservableSource<*>> {
    /**
     * Counts errors across every resubscription made through this instance.
     */
    private var retries = 0

    override fun apply(errors: Observable<out Throwable>): ObservableSource<*> =
        errors.flatMap { error ->
            if (++retries <= maxRetries) Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            else Observable.error<Any>(error)
        }
}
