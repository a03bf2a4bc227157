/*
 * Wraps a SnapHelper. Attaching also adds a scroll listener, and each time scrolling becomes idle
 * it asks the helper for the snapped view. onFinalSnap is called only when that view's position
 * differs from the last one reported. lastPos starts at NO_POSITION, so the first position the
 * list settles on is always reported.
 */
package com.evdanex.qiyou.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Attaches [snapHelper] and reports each new snapped position once scrolling stops. */
class SnapHelperProxy(private val snapHelper: SnapHelper) {
    private var listener: OnSnapListener? = null
    private var lastPos = RecyclerView.NO_POSITION

    /**
     * A null RecyclerView is still passed to the helper, but no scroll listener is added.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val manager = rv.layoutManager ?: return
                val view = snapHelper.findSnapView(manager) ?: return
                val pos = manager.getPosition(view)
                if (pos != lastPos) {
                    lastPos = pos
                    listener?.onFinalSnap(view, pos)
                }
            }
        })
    }

    fun setOnSnapListener(listener: OnSnapListener) {
        this.listener = listener
    }
}
