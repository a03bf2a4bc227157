/*
 * Shows the user leaderboard, always requested as type "5", in a paged three-column grid with
 * pull-to-refresh, load-more and a retry button on an empty view. initView wires the refresh
 * layout, the empty view, the grid and a RankUserAdapter, and initData makes the first request.
 * Every later request also goes through getRankList, whose callbacks replace or append data and
 * move pageNum. Tapping a User entry hands that user and the tapped view to
 * PopupUtils.showUserInfo.
 */
package com.evdanex.qiyou.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.User;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.util.PopupUtils;
import com.evdanex.qiyou.util.UserMgr;
import com.evdanex.qiyou.widget.EmptyView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.Unit;

public final class UserRankFragment extends BaseFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Next page to request, starting at 1; it is raised before a load-more and lowered again if
     * that load fails.
     */
    private int pageNum = 1;
    /**
     * Stays null if initView had no activity, so the callbacks check it before use.
     */
    private RankUserAdapter adapter;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final UserRankFragment instance() {
            return new UserRankFragment();
        }
    }

    @Override
    public int getRes() {
        return R.layout.fragment_rank_page;
    }

    /**
     * Requests page pageNum with 20 users per page; the caller has already set pageNum to 1 for a
     * refresh or to one higher for load-more.
     */
    private void getRankList() {
        String uid = UserMgr.getUid();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", "5");
        params.put("page", String.valueOf(this.pageNum));
        params.put("pageSize", "20");
        ExtKt.getApiService().getLeaderboardUser(params).compose(new IoMainScheduler<>()).retryWhen(new RetryWithDelay(2, 300)).subscribe(new ResultObserver<List<User>>(false) {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                addObserver(d);
            }

            @Override
            public void error(String msg, int code) {
                // Ends whichever gesture is running as failed and turns load-more off until a
                // later success enables it.
                SmartRefreshLayout refreshLayout = UserRankFragment.this.getView().findViewById(R.id.refresh_layout);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.setEnableLoadMore(false);
                }
                // Steps back from a failed load-more so the page is asked for again: failing on
                // page 4 leaves pageNum at 3, and the next swipe asks for 4. A failed page 1 keeps
                // 1.
                if (UserRankFragment.this.pageNum > 1) {
                    UserRankFragment.this.pageNum -= 1;
                }
                EmptyView emptyView = UserRankFragment.this.getView().findViewById(R.id.empty_view);
                // Only marks a load failure while nothing has loaded yet, since every success sets
                // this view to GONE.
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setLoadFail();
                }
            }

            @Override
            public void success(List<User> t) {
                List list = new ArrayList<>();
                // A first page replaces everything the adapter held; a later page is appended to
                // it.
                if (UserRankFragment.this.pageNum == 1) {
                    // swap the first two entries for the top-three row layout
                    if (t.size() >= 2) {
                        User first = t.get(0);
                        t.set(0, t.get(1));
                        t.set(1, first);
                    }
                    list.addAll(t);
                    if (UserRankFragment.this.adapter != null) {
                        UserRankFragment.this.adapter.setNewInstance(list);
                    }
                } else {
                    list.addAll(t);
                    if (UserRankFragment.this.adapter != null) {
                        UserRankFragment.this.adapter.addData(list);
                    }
                }
                // Twenty users, the requested page size, keep load-more on; any shorter page, such
                // as 7, turns it off.
                SmartRefreshLayout refreshLayout = UserRankFragment.this.getView().findViewById(R.id.refresh_layout);
                if (refreshLayout != null) {
                    // a full page means more data may follow
                    refreshLayout.setEnableLoadMore(t.size() >= 20);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // After the first success this empty view stays hidden, and an empty list falls to
                // the adapter's no-data view.
                EmptyView emptyView = UserRankFragment.this.getView().findViewById(R.id.empty_view);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // Load-more moves to the next page and refresh goes back to page 1, then both call
        // getRankList.
        SmartRefreshLayout refreshLayout = getView().findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    UserRankFragment.this.pageNum += 1;
                    UserRankFragment.this.getRankList();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    UserRankFragment.this.pageNum = 1;
                    UserRankFragment.this.getRankList();
                }
            });
        }
        EmptyView emptyView = getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            // Retrying restarts from page 1 and returns Unit.INSTANCE for the Kotlin listener.
            emptyView.setLoadListener(() -> {
                pageNum = 1;
                getRankList();
                return Unit.INSTANCE;
            });
        }
        // getSpanCount() / 3 gives 1 of 3 columns, so positions 0 to 2 share the first row,
        // matching the three top-three layouts of RankUserAdapter; each later position takes the
        // full width. String items take one column anywhere.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                BaseQuickAdapter adapter = UserRankFragment.this.adapter;
                Object item = adapter != null ? adapter.getItem(position) : null;
                if (item instanceof String) {
                    return layoutManager.getSpanCount() / 3;
                }
                switch (position) {
                    case 0:
                        return layoutManager.getSpanCount() / 3;
                    case 1:
                        return layoutManager.getSpanCount() / 3;
                    case 2:
                        return layoutManager.getSpanCount() / 3;
                    default:
                        return layoutManager.getSpanCount();
                }
            }
        });
        RecyclerView recyclerView = getView().findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        FragmentActivity activity = getActivity();
        RankUserAdapter rankUserAdapter = null;
        // With no activity the adapter stays null, and no click or empty-view handling is set.
        if (activity != null) {
            rankUserAdapter = new RankUserAdapter(activity);
            rankUserAdapter.setEmptyView(new EmptyView(activity).setNoData());
            RankUserAdapter clickAdapter = rankUserAdapter;
            rankUserAdapter.setOnItemClickListener((baseQuickAdapter, v, position) -> onRankItemClick(clickAdapter, baseQuickAdapter, v, position));
        }
        this.adapter = rankUserAdapter;
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Uses the adapter captured at setup to find the tapped item; only User items open the popup,
     * and the tapped view is passed along with them.
     */
    private static void onRankItemClick(RankUserAdapter rankUserAdapter, BaseQuickAdapter adapter, View v, int position) {
        Object data = rankUserAdapter.getItem(position);
        if (data instanceof User) {
            PopupUtils.INSTANCE.showUserInfo((User) data, v);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // First request for page 1, filling the grid from scratch.
        getRankList();
    }
}
