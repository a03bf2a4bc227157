/*
 * Shows the current user's messages as a paged list with pull-to-refresh and load-more. initView
 * wires refresh, load-more and the empty view's retry to one loader, and initData makes the first
 * call. The loader asks for page pageNum in pages of 20. Page 1 replaces the adapter's rows and
 * later pages are appended. A failed load takes back the page step so the same page is asked for
 * again. Tapping a row's avatar or name shows a user popup, and tapping the row opens a comment
 * details screen picked by the message type.
 */
package com.evdanex.qiyou.ui.message;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.User;
import com.evdanex.qiyou.entity.message.UserMessage;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.ui.commnet.GameCommentDetailsActivity;
import com.evdanex.qiyou.ui.details.comment.MessageCommentDetailsActivity;
import com.evdanex.qiyou.util.PopupUtils;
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

public final class UserMessageFragment extends BaseFragment {

    /**
     * Page to request, counting from 1. Load-more adds one before the request, while refresh and
     * retry set it back to 1. Example: if load-more from page 2 fails on page 3, error() puts it
     * back to 2, so the next load-more asks for 3 again.
     */
    private int pageNum = 1;
    private UserMessageAdapter adapter;

    /**
     * The request map carries uid, the page as an int and pageSize as the string "20". The 20 must
     * match the full-page test in success().
     */
    private void getUserMessageList() {
        String uid = UserMgr.getUid();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", pageNum);
        map.put("pageSize", "20");
        // Results arrive on the main thread through IoMainScheduler. A failed request goes through
        // RetryWithDelay(2, 300) before error() is called.
        ExtKt.getApiService().getUserMessageList(map)
                .compose(new IoMainScheduler<>())
                .retryWhen(new RetryWithDelay(2, 300))
                .subscribe(new ResultObserver<List<UserMessage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposed with the view, so an answer that comes after the user leaves is dropped.
                        addObserver(d);
                    }

                    @Override
                    public void success(List<UserMessage> data) {
                        // pageNum is read when the reply comes back, and 1 means the list starts
                        // over.
                        if (pageNum == 1) {
                            if (adapter != null)
                                adapter.setNewInstance(data);
                        } else {
                            if (adapter != null)
                                adapter.addData(data);
                        }
                        SmartRefreshLayout refreshView = getView().findViewById(R.id.refresh_layout);
                        // A full page means more data may follow
                        if (data.size() >= Integer.parseInt("20")) {
                            if (refreshView != null)
                                refreshView.setEnableLoadMore(true);
                        } else {
                            if (refreshView != null)
                                refreshView.setEnableLoadMore(false);
                        }
                        // Both are finished because the same callback serves a pull-to-refresh and
                        // a load-more.
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                            refreshView.finishLoadMore();
                        }
                        // This is the EmptyView in the fragment's layout, not the one the adapter
                        // shows for an empty list.
                        EmptyView emptyView = getView().findViewById(R.id.empty_view);
                        if (emptyView != null)
                            emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(String msg, int code) {
                        super.error(msg, code);
                        // Load-fail is shown only while the empty view is visible, so a failure
                        // with rows already on screen leaves it hidden.
                        EmptyView emptyView = getView().findViewById(R.id.empty_view);
                        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE)
                            emptyView.setLoadFail();
                        SmartRefreshLayout refreshView = getView().findViewById(R.id.refresh_layout);
                        if (refreshView != null) {
                            // Load-more stays off after any error until a later success turns it
                            // back on. The false arguments tell the layout that the gesture
                            // failed.
                            refreshView.setEnableLoadMore(false);
                            refreshView.finishRefresh(false);
                            refreshView.finishLoadMore(false);
                        }
                        // This undoes the step made in onLoadMore and never goes below 1.
                        if (pageNum > 1) pageNum--;
                    }
                });
    }

    @Override
    public int getRes() {
        return R.layout.fragment_message_center;
    }

    @Override
    public void initView() {
        super.initView();
        SmartRefreshLayout refreshView = getView().findViewById(R.id.refresh_layout);
        if (refreshView != null) {
            refreshView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    pageNum++;
                    getUserMessageList();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    pageNum = 1;
                    getUserMessageList();
                }
            });
        }
        EmptyView emptyView = getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            // The empty view's retry reloads from the first page, just as a refresh does.
            emptyView.setLoadListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    pageNum = 1;
                    getUserMessageList();
                    return Unit.INSTANCE;
                }
            });
        }
        ((RecyclerView) getView().findViewById(R.id.recycler))
                .setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        this.adapter = new UserMessageAdapter();
        ((RecyclerView) getView().findViewById(R.id.recycler)).setAdapter(this.adapter);
        UserMessageAdapter adapter = this.adapter;
        if (adapter != null) {
            // The adapter shows this no-data view whenever its list is empty.
            adapter.setEmptyView(new EmptyView(adapter.getContext()).setNoData());
            // Only these two views send taps to the child listener; a tap anywhere else on the row
            // goes to the item listener.
            adapter.addChildClickViewIds(R.id.iv_head, R.id.tv_name);
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                // No popup opens when the message has no fuser.
                User item = adapter.getItem(position).getFuser();
                if (item != null)
                    PopupUtils.INSTANCE.showUserInfo(item, view);
            });
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                UserMessage item = adapter.getItem(position);
                // Types other than "5" and "6", including null, match neither branch, so tapping
                // the row does nothing.
                if ("5".equals(item.getType())) {
                    GameCommentDetailsActivity.Companion.start(adapter.getContext(), item.getValue_id(),
                            item.getMaster_comment_id(), item.getUid());
                } else if ("6".equals(item.getType())) {
                    MessageCommentDetailsActivity.Companion.start(adapter.getContext(), item.getValue_id(),
                            item.getMaster_comment_id(), item.getUid());
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The first load runs with pageNum still at 1.
        getUserMessageList();
    }

}
