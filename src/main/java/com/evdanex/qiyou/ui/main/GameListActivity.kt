/*
 * Paged list of one category's games with pull-to-refresh and load-more. pageNum is the shared
 * state: refresh sets it to 1, load-more increments it before the request, and the answer reads it
 * to decide between replacing and appending. A failed load-more rolls pageNum back so the next
 * attempt asks for the same page.
 */
package com.evdanex.qiyou.ui.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.util.UserMgr
import com.evdanex.qiyou.widget.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/** The games of one category, 20 a page. */
class GameListActivity : BaseCompatActivity() {
    private val adapter = HomeTapAdapter()
    /**
     * The page of the request in flight or of the last one loaded; it starts at 1 for the first
     * load.
     */
    private var pageNum = 1

    override fun getRes() = R.layout.activity_browser_history

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_page_title).text = intent.getStringExtra("title")
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setEmptyView(EmptyView(this).setNoData())
        adapter.setOnItemClickListener { _, _, position -> JumpUtils.jumpToGameDetailsPage(this, adapter.getItem(position).id) }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getGameList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getGameList()
            }
        })
        // Retry from the empty view reloads whatever page pageNum holds.
        findViewById<EmptyView>(R.id.empty_view).setLoadListener { getGameList() }
        getGameList()
    }

    private fun getGameList() {
        // order_type 0 and pageSize 20; the same 20 serves as the full-page threshold below.
        val map = hashMapOf<String, Any>(
            "uid" to UserMgr.getUid(), "cate_id" to (intent.getStringExtra("cate_id") ?: ""),
            "order_type" to 0, "page" to pageNum, "pageSize" to 20
        )
        val refresh = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val emptyView = findViewById<EmptyView>(R.id.empty_view)
        apiService.getAppList(map).compose(IoMainScheduler()).subscribe(object : ResultObserver<List<BaseApp>>() {
            override fun success(t: List<BaseApp>) {
                // Relies on pageNum not changing while the request is pending: page 1 replaces the
                // rows and later pages append.
                if (pageNum == 1) adapter.setNewInstance(t) else adapter.addData(t)
                // A full page keeps load-more on. For example, 20 rows allow another page, while
                // 13 rows mean the end and switch it off.
                refresh.setEnableLoadMore(t.size >= 20)
                // Both are finished because the answer does not tell whether a refresh or a
                // load-more started it.
                refresh.finishRefresh()
                refresh.finishLoadMore()
                emptyView.visibility = View.GONE
            }

            // super.error shows the toast, since this observer uses the default showToast true.
            override fun error(msg: String?, code: Int) {
                super.error(msg, code)
                refresh.finishRefresh(false)
                refresh.finishLoadMore(false)
                // Undoes the increment: a failed load of page 3 sets pageNum back to 2, so the
                // next load-more asks for page 3 again. Page 1 stays 1. The failure view appears
                // only while the empty view is still visible, that is before any success, so rows
                // already loaded stay.
                if (pageNum > 1) pageNum--
                if (emptyView.visibility == View.VISIBLE) emptyView.setLoadFail()
            }
        })
    }

    companion object {
        fun start(context: Context, cateId: String?, extra: String?, title: String?) {
            context.startActivity(
                Intent(context, GameListActivity::class.java)
                    .putExtra("cate_id", cateId).putExtra("title", title)
            )
        }
    }
}
