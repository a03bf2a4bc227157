/*
 * Shows the current user's system notices as a paged list. initView wires pull-to-refresh,
 * load-more and the empty view's retry to getSystemNoticeList and builds the adapter, and initData
 * asks for the first page. pageNum is state shared by all of these: refresh and retry reset it to
 * 1, load-more raises it before the request, and a failure rolls it back. A page-1 result replaces
 * the list, later pages are appended, and only a full page of 20 turns load-more on.
 */
package com.evdanex.qiyou.ui.message;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.message.SystemMessage;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.util.UserMgr;
import com.evdanex.qiyou.widget.EmptyView;

import kotlin.jvm.functions.Function0;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import kotlin.Unit;

public final class SystemMessageFragment extends BaseFragment {
    /**
     * Created in initView; the callbacks check it for null, since it is unset before that.
     */
    private SystemMessageAdapter adapter;
    /**
     * One-based index of the page being requested; the request reads it when it is built.
     */
    private int pageNum = 1;

    private final void getSystemNoticeList() {
        String uid = UserMgr.getUid();
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("page", this.pageNum);
        // The page size is sent as the string "20", and success compares the list size against the
        // same number parsed back, so change both together.
        hashMap.put("pageSize", "20");
        ExtKt.getApiService().getSystemNoticeList(hashMap).compose(new IoMainScheduler<>()).retryWhen(new RetryWithDelay(2, 300)).subscribe(new ResultObserver<List<SystemMessage>>(false) {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                addObserver(d);
            }

            @Override
            public void error(String message, int code) {
                super.error(message, code);
                View emptyView = SystemMessageFragment.this.getView().findViewById(R.id.empty_view);
                // The failure state is shown only if the empty view is already visible, so a
                // failed load-more over an existing list leaves that list on screen.
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    EmptyView emptyView2 = (EmptyView) SystemMessageFragment.this.getView().findViewById(R.id.empty_view);
                    if (emptyView2 != null) {
                        emptyView2.setLoadFail();
                    }
                }
                SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (smartRefreshLayout != null) {
                    // Load-more stays off until a later success returns a full page.
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                SmartRefreshLayout smartRefreshLayout2 = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (smartRefreshLayout2 != null) {
                    // Both finish calls end whichever indicator is running, marked as failed;
                    // calling the idle one as well keeps the code from tracking which action
                    // started the request.
                    smartRefreshLayout2.finishRefresh(false);
                }
                SmartRefreshLayout smartRefreshLayout3 = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (smartRefreshLayout3 != null) {
                    smartRefreshLayout3.finishLoadMore(false);
                }
                // Undoes the increment made in onLoadMore; for example, if page 3 fails, pageNum
                // goes back to 2 and the next load-more asks for page 3 again. It never drops
                // below 1.
                if (SystemMessageFragment.this.pageNum > 1) {
                    SystemMessageFragment.this.pageNum--;
                }
            }

            @Override
            public void success(List<SystemMessage> list) {
                // Page 1 covers refresh, retry and the first load, so the list is replaced rather
                // than appended to.
                if (SystemMessageFragment.this.pageNum == 1) {
                    SystemMessageAdapter messageAdapter = SystemMessageFragment.this.adapter;
                    if (messageAdapter != null) {
                        messageAdapter.setNewInstance(list);
                    }
                } else {
                    SystemMessageAdapter messageAdapter2 = SystemMessageFragment.this.adapter;
                    if (messageAdapter2 != null) {
                        messageAdapter2.addData(list);
                    }
                }
                // A page of 20 enables load-more, while a page of 7 is taken as the last one and
                // disables it; if the last page holds exactly 20, one more request returns an
                // empty page.
                if (list.size() >= Integer.parseInt("20")) {
                    SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    SmartRefreshLayout smartRefreshLayout2 = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                    if (smartRefreshLayout2 != null) {
                        smartRefreshLayout2.setEnableLoadMore(false);
                    }
                }
                // Both indicators are finished as a success, whichever one started the request.
                SmartRefreshLayout smartRefreshLayout3 = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (smartRefreshLayout3 != null) {
                    smartRefreshLayout3.finishRefresh();
                }
                SmartRefreshLayout smartRefreshLayout4 = (SmartRefreshLayout) SystemMessageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (smartRefreshLayout4 != null) {
                    smartRefreshLayout4.finishLoadMore();
                }
                // The fragment's empty view is hidden after any success, even an empty one; the
                // adapter's own no-data view, set in initView, then covers an empty list.
                View emptyView = SystemMessageFragment.this.getView().findViewById(R.id.empty_view);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Uses the field's starting value of 1, so the first request loads page 1.
        getSystemNoticeList();
    }

    @Override
    public void initView() {
        super.initView();
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.refresh_layout);
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    SystemMessageFragment systemMessageFragment = SystemMessageFragment.this;
                    // Raised before the request is sent; the error callback rolls it back.
                    systemMessageFragment.pageNum = systemMessageFragment.pageNum + 1;
                    SystemMessageFragment.this.getSystemNoticeList();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Resetting to 1 makes success replace the list instead of appending to it.
                    SystemMessageFragment.this.pageNum = 1;
                    SystemMessageFragment.this.getSystemNoticeList();
                }
            });
        }
        EmptyView emptyView = (EmptyView) getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setLoadListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // A retry from the empty view always starts again from page 1.
                    SystemMessageFragment.this.pageNum = 1;
                    SystemMessageFragment.this.getSystemNoticeList();
                    return Unit.INSTANCE;
                }
            });
        }
        ((RecyclerView) getView().findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.adapter = new SystemMessageAdapter();
        ((RecyclerView) getView().findViewById(R.id.recycler)).setAdapter(this.adapter);
        SystemMessageAdapter systemMessageAdapter = this.adapter;
        if (systemMessageAdapter != null) {
            // The adapter shows this no-data view when its list is empty, separate from the
            // layout's empty_view used for load failures.
            systemMessageAdapter.setEmptyView(new EmptyView(systemMessageAdapter.getContext()).setNoData());
            systemMessageAdapter.setOnItemClickListener((itemAdapter, view, position) -> {
                SystemMessage item = systemMessageAdapter.getItem(position);
                // Only type-"11" notices open the detail screen, passing title and raw content;
                // this matches the adapter, which shows the details link only for that type.
                if ("11".equals(item.getType())) {
                    SystemMessageActivity.Companion.start(systemMessageAdapter.getContext(), item.getTitle(), item.getContent());
                }
            });
        }
    }

    @Override
    public int getRes() {
        return R.layout.fragment_message_center;
    }
}
