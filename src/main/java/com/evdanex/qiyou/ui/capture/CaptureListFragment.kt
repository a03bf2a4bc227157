/*
 * Shows the current user's captures as a paged list, twenty per page, inside a pull-to-refresh
 * layout, and shows an upload button only while a user is logged in. initView connects refresh,
 * load-more and the empty view's retry to getAppList, and each of them sets pageNum first;
 * initData makes the first request. Every list request also fetches the user home, which stores
 * the user and updates the upload button. pageNum is the shared state: page 1 replaces the
 * adapter's data, later pages append, and a failed later page steps pageNum back.
 */
package com.evdanex.qiyou.ui.capture

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.evdanex.qiyou.QiYouApp
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseFragment
import com.evdanex.qiyou.entity.CaptureInfo
import com.evdanex.qiyou.entity.UserHome
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay
import com.evdanex.qiyou.ui.capture.adapter.CaptureListAdapter
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.util.UserMgr
import com.evdanex.qiyou.widget.EmptyView
import io.reactivex.disposables.Disposable

class CaptureListFragment : BaseFragment() {
    /**
     * The 1-based page that the next getAppList asks for; callers set it before they call.
     */
    private var pageNum = 1

    /**
     * Fetches the user home again on every list load, so refresh and load-more also bring the
     * stored user and the upload button up to date.
     */
    private fun getAppList() {
        getUserHome()
        val uid = UserMgr.getUid()
        val map = HashMap<String, Any>()
        map["uid"] = uid
        map["page"] = pageNum
        map["pageSize"] = "20"
        apiService.getCaptureList(map)
            .compose(IoMainScheduler())
            .retryWhen(RetryWithDelay(2, 300))
            .subscribe(object : ResultObserver<List<CaptureInfo>>() {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                override fun onSubscribe(d: Disposable) = addObserver(d)

                override fun error(message: String, code: Int) {
                    super.error(message, code)
                    // Marks the failure only while the layout's empty view is still showing,
                    // because success hides it.
                    if (requireView().findViewById<EmptyView>(R.id.empty_view)?.visibility == View.VISIBLE) {
                        requireView().findViewById<EmptyView>(R.id.empty_view)?.setLoadFail()

                    }
                    // After an error, load-more is off and both spinners stop. Retry then goes through
                    // pull-to-refresh or the empty view's load listener, which restart at page 1.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableAutoLoadMore(false)
                    // Undoes the increment from onLoadMore: a failed page 3 leaves pageNum at 2,
                    // so the next load-more asks for page 3 again. It never drops below 1.
                    if (pageNum > 1) {
                        pageNum -= 1
                    }
                }

                override fun success(t: List<CaptureInfo>) {
                    // Page 1 comes from a first load, a refresh or a retry and replaces the list;
                    // any later page is appended.
                    if (pageNum == 1) {
                        adapter?.setNewInstance(t)
                    } else {
                        adapter?.addData(t)
                    }
                    // A full page of 20 or more means more may follow, so load-more stays on; a
                    // short page, say 7 items, is treated as the last one.
                    if (t.size >= "20".toInt()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(false)
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    // Hidden after any success, even when t is empty.
                    requireView().findViewById<EmptyView>(R.id.empty_view)?.visibility = View.GONE
                }
            })
    }

    /**
     * Null until initView creates it, so the adapter calls in success are skipped if a reply comes
     * first.
     */
    private var adapter: CaptureListAdapter? = null

    /**
     * Runs only for a logged-in user and passes the same uid as both arguments; a failure changes
     * nothing here.
     */
    private fun getUserHome() {
        if (UserMgr.isLogin()) {
            val uid = UserMgr.getUid()
            apiService.getUserHome(uid, uid)
                .compose(IoMainScheduler())
                .retryWhen(RetryWithDelay(2, 300))
                .subscribe(object : ResultObserver<UserHome>() {
                    // Disposed with the view, so an answer that comes after the user leaves is dropped.
                    override fun onSubscribe(d: Disposable) = addObserver(d)

                    override fun success(t: UserHome) {
                        UserMgr.setUser(t.user)
                        refreshUploadStatus()
                    }
                })
        }
    }

    /**
     * Called from initView, from onResume and after the user home loads, so the icon follows login
     * changes made elsewhere.
     */
    private fun refreshUploadStatus() {
        if (UserMgr.isLogin()) {
            requireView().findViewById<ImageView>(R.id.iv_upload)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_upload)?.visibility = View.GONE
        }
    }

    override fun initData() {
        super.initData()
        getAppList()
    }

    override fun initView() {
        super.initView()
        refreshUploadStatus()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more asks for the next page; onRefresh below goes back to page 1, and
                    // both reuse getAppList.
                    pageNum++
                    getAppList()
                }
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    getAppList()
                }
            }
        )

        // Retry from the layout's empty view starts again at page 1.
        requireView().findViewById<EmptyView>(R.id.empty_view)?.setLoadListener {
            pageNum = 1
            getAppList()
        }
        requireView().findViewById<ImageView>(R.id.iv_upload).setOnClickListener {
            startActivity(Intent(context, ReleaseCaptureActivity::class.java))
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = CaptureListAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter?.apply {
            // The adapter gets its own EmptyView in the no-data state, a different instance from
            // R.id.empty_view.
            setEmptyView(EmptyView(context).setNoData())
            // Taps on the layout_app child are sent to the child click listener below.
            addChildClickViewIds(R.id.layout_app)
            setOnItemClickListener() { adapter, view, position ->
                if (!UserMgr.isLogin()) {
                    // A user who is not logged in gets the login-invalid callback and no details
                    // screen.
                    QiYouApp.getFunBoxFlutterMethod().onLoginInvalidity()
                    return@setOnItemClickListener
                }
                val bean = getItem(position)
                CaptureDetailsActivity.start(context, bean)
            }
            setOnItemChildClickListener { adapter, view, position ->
                val bean = getItem(position)
              // Opens the game page by the item's app_id, with no login check, unlike the item
              // click.
              JumpUtils.jumpToGameDetailsPage(context,bean.app_id)
            }
        }
    }

    /**
     * Updates the upload icon when the user comes back, for example after logging in.
     */
    override fun onResume() {
        super.onResume()
        refreshUploadStatus()
    }

    /**
     * Layout inflated for this fragment.
     */
    override fun getRes(): Int {
        return R.layout.fragment_capture_list
    }
}
