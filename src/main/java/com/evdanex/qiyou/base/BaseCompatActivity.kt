/*
 * onCreate sets the subclass's layout id as the content view and then calls initView, so views can
 * be looked up inside initView. getActivity returns this, for use inside listeners.
 */
package com.evdanex.qiyou.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Sets getRes() as the content view, then runs initView(). */
abstract class BaseCompatActivity : AppCompatActivity() {
    abstract fun getRes(): Int

    open fun initView() {}

    fun getActivity(): BaseCompatActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getRes())
        initView()
    }
}
