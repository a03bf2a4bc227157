/*
 * Observer base for streams without the envelope: each item goes to onSucceed and an error goes to
 * onFailed, which ignores it by default.
 */
package com.evdanex.qiyou.http.retrofit

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class SimpleObserver<T> : Observer<T> {
    abstract fun onSucceed(t: T)

    open fun onFailed(e: Throwable?) {}

    override fun onSubscribe(d: Disposable) {}

    /**
     * T & Any: RxJava emits no nulls, so onSucceed always gets a value.
     */
    override fun onNext(t: T & Any) = onSucceed(t)

    override fun onError(e: Throwable) = onFailed(e)

    override fun onComplete() {}
}
