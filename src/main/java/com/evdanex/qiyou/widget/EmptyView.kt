/*
 * Shows a centered label that starts in the loading state. The owner calls setLoadFail or
 * setNoData when its request ends, and supplies the retry action through setLoadListener
 * beforehand.
 */
package com.evdanex.qiyou.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** Loading / load-failed / no-data placeholder. It never changes its own visibility. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val label = TextView(context)
    private var loadListener: (() -> Unit)? = null

    init {
        label.gravity = Gravity.CENTER
        label.text = LOADING
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows the failure text; a tap then shows loading again and runs the load listener. */
    fun setLoadFail() {
        label.text = "加载失败，点击重试"
        // The tap handler removes itself before it runs, so one failure allows exactly one retry;
        // further taps do nothing until setLoadFail is called again.
        setOnClickListener {
            setOnClickListener(null)
            label.text = LOADING
            loadListener?.invoke()
        }
    }

    fun setNoData(): EmptyView {
        // Clears any retry handler left by setLoadFail, so tapping the no-data text does not
        // trigger a reload.
        setOnClickListener(null)
        label.text = "暂无数据"
        return this
    }

    fun setLoadListener(listener: () -> Unit) {
        loadListener = listener
    }

    private companion object {
        const val LOADING = "加载中..."
    }
}
