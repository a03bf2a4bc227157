/*
 * Shows the first 20 games of one list order in a four-column grid, with no paging. refresh is the
 * only load path: each answer replaces the whole grid, initData calls refresh with a no-op, and
 * other callers can pass a callback that runs after success and failure alike. Requests are bound
 * to the view through addObserver, so answers that arrive after the view is gone are dropped.
 */
package com.evdanex.qiyou.ui.main

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseFragment
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.util.UserMgr
import io.reactivex.disposables.Disposable

/** A grid of games in one order (the type is the list's order_type); a cell opens the game. */
open class HomeRecommendPageFragment : BaseFragment() {
    /**
     * Sent as order_type; it stays 0 unless instance sets it.
     */
    internal var type = 0
    private val adapter = HomeLikeAdapter()

    override fun getRes() = R.layout.fragment_home_recommend_page

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = GridLayoutManager(context, 4)
        recycler.adapter = adapter
        // Shown when the answer is an empty list.
        adapter.setEmptyView(R.layout.item_recy_empty)
        adapter.setOnItemClickListener { _, _, position ->
            JumpUtils.jumpToGameDetailsPage(context, adapter.getItem(position).id)
        }
    }

    override fun initData() = refresh {}

    /** Reloads the first page, then calls back. */
    fun refresh(onFinish: () -> Unit) {
        // Always page 1 with pageSize 20, so only the first 20 games in this order appear.
        val map = hashMapOf<String, Any>("uid" to UserMgr.getUid(), "order_type" to type, "page" to 1, "pageSize" to 20)
        apiService.getAppList(map).compose(IoMainScheduler())
            .subscribe(object : ResultObserver<List<BaseApp>>(false) {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                override fun onSubscribe(d: Disposable) = addObserver(d)

                override fun success(t: List<BaseApp>) {
                    adapter.setNewInstance(t)
                    onFinish()
                }

                // With showToast false and this override, a failure shows nothing and only runs
                // the callback.
                override fun error(msg: String?, code: Int) = onFinish()
            })
    }

    fun scrollToTop() {
        // view is null before the view is created and after it is destroyed, and the safe calls
        // make this do nothing then.
        view?.findViewById<RecyclerView>(R.id.recycler)?.scrollToPosition(0)
    }

    companion object {
        /**
         * Sets type on the new fragment before it is added, so the first load in initData sends
         * it.
         */
        fun instance(type: Int) = HomeRecommendPageFragment().apply { this.type = type }
    }
}
