/*
 * Inflates the subclass's layout without attaching it, then runs initView and initData once the
 * view exists. Subscriptions passed to addObserver are held in one CompositeDisposable tied to the
 * view's lifetime.
 */
package com.evdanex.qiyou.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Inflates getRes(), then runs initView() and initData() once the view exists. */
abstract class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()

    abstract fun getRes(): Int

    open fun initView() {}

    open fun initData() {}

    fun addObserver(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onDestroyView() {
        // clear, not dispose, so the container still accepts subscriptions when the view is
        // created again after a return from the back stack.
        disposables.clear()
        super.onDestroyView()
    }
}
