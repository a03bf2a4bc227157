/*
 * Turns each BaseResponse into success or error, and turns a stream failure into error with code
 * -1, so subclasses handle one pair of callbacks. The default error only shows a toast, and only
 * when showToast is true, which is what the no-argument constructor sets.
 */
package com.evdanex.qiyou.http.retrofit;

import com.evdanex.qiyou.util.dialog.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps a BaseResponse: success(data) for code 200 with data, else error(msg, code). In Java, so
 * that Kotlin callers may override error with String or String?.
 */
public abstract class ResultObserver<T> implements Observer<BaseResponse<T>> {
    private final boolean showToast;

    public ResultObserver() {
        this(true);
    }

    public ResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Both checks must pass. For example, code 200 with null data, or code 500 with data, both
        // go to error.
        if (response.getCode() == 200 && response.getData() != null) {
            success(response.getData());
        } else {
            // String.valueOf turns a null msg into the text "null", so error never gets null from
            // here.
            error(String.valueOf(response.getMsg()), response.getCode());
        }
    }

    @Override
    public void onError(Throwable e) {
        // Falls back to toString when the exception has no message, so the text is never null; -1
        // marks a failure that produced no server code.
        error(e.getMessage() != null ? e.getMessage() : e.toString(), -1);
    }

    @Override
    public void onComplete() {
    }

    public abstract void success(T t);

    public void error(String msg, int code) {
        if (showToast) {
            ToastUtil.show(msg);
        }
    }
}
