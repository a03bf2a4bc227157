/*
 * Shows one paged leaderboard of apps in a three-column grid, with pull-to-refresh, load-more and
 * a retry button on an empty view. The Companion factory fixes the leaderboard type. initView
 * wires the refresh layout, the empty view, the grid and the adapter, and initData makes the first
 * request. Every request goes through getRankList, which reads pageNum and type. Its success and
 * error callbacks then replace or append adapter data, roll pageNum back on failure and decide
 * whether load-more stays on. The callbacks only fill the adapter that initView created, and if
 * that is null the data is dropped.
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
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.util.JumpUtils;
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

public final class RankPageFragment extends BaseFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Leaderboard type sent as the "type" parameter; it stays "1" unless the Companion factory set
     * it.
     */
    private String type = "1";
    /**
     * Page to request next, counted from 1: onLoadMore raises it before asking, and a failed
     * request lowers it again.
     */
    private int pageNum = 1;
    /**
     * Null when initView found no activity, which is why every use checks it first.
     */
    private RankPageAdapter adapter;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds a fragment whose requests carry recyIndex as text, so 2 is sent as type "2".
         */
        public final RankPageFragment instance(int recyIndex) {
            RankPageFragment it = new RankPageFragment();
            it.type = String.valueOf(recyIndex);
            return it;
        }
    }

    @Override
    public int getRes() {
        return R.layout.fragment_rank_page;
    }

    /**
     * Asks for page pageNum of 20 entries for the current user; callers set pageNum first, to 1
     * for a fresh list or one higher for load-more.
     */
    private void getRankList() {
        String uid = UserMgr.getUid();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", this.type);
        params.put("page", String.valueOf(this.pageNum));
        params.put("pageSize", "20");
        ExtKt.getApiService().getLeaderboardApp(params).compose(new IoMainScheduler<>()).retryWhen(new RetryWithDelay(2, 300)).subscribe(new ResultObserver<List<BaseApp>>(false) {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                addObserver(d);
            }

            @Override
            public void error(String msg, int code) {
                super.error(msg, code);
                // Both finish calls are made because either gesture may have started the request;
                // load-more stays off until a later success turns it back on.
                SmartRefreshLayout refreshLayout = RankPageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.setEnableLoadMore(false);
                }
                // Undoes the increment from onLoadMore so the same page is asked for next time: a
                // failed page 3 leaves pageNum at 2, and the next load-more asks for 3 again. Page
                // 1 stays at 1.
                if (RankPageFragment.this.pageNum > 1) {
                    RankPageFragment.this.pageNum -= 1;
                }
                EmptyView emptyView = RankPageFragment.this.getView().findViewById(R.id.empty_view);
                // The layout's empty view is only still visible if no request has succeeded yet,
                // because success hides it; after that, failures show only in the refresh layout.
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setLoadFail();
                }
            }

            @Override
            public void success(List<BaseApp> t) {
                List list = new ArrayList<>();
                // Page 1 replaces the whole list, so a refresh drops any earlier pages; every
                // other page is appended after the current items.
                if (RankPageFragment.this.pageNum == 1) {
                    // swap the first two entries for the top-three row layout
                    if (t.size() >= 2) {
                        BaseApp first = t.get(0);
                        t.set(0, t.get(1));
                        t.set(1, first);
                    }
                    list.addAll(t);
                    if (RankPageFragment.this.adapter != null) {
                        RankPageFragment.this.adapter.setNewInstance(list);
                    }
                } else {
                    list.addAll(t);
                    if (RankPageFragment.this.adapter != null) {
                        RankPageFragment.this.adapter.addData(list);
                    }
                }
                // Load-more is judged against the page size of 20 sent in the request: 20 entries
                // keep it on, while 13 entries turn it off.
                SmartRefreshLayout refreshLayout = RankPageFragment.this.getView().findViewById(R.id.refresh_layout);
                if (refreshLayout != null) {
                    // a full page means more data may follow
                    refreshLayout.setEnableLoadMore(t.size() >= 20);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // Once any request succeeds the layout's empty view is gone for good, and an empty
                // result is then shown by the adapter's own no-data view instead.
                EmptyView emptyView = RankPageFragment.this.getView().findViewById(R.id.empty_view);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        // Both gestures set pageNum and then call getRankList; they differ only in which page they
        // ask for.
        SmartRefreshLayout refreshLayout = getView().findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    RankPageFragment.this.pageNum += 1;
                    RankPageFragment.this.getRankList();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    RankPageFragment.this.pageNum = 1;
                    RankPageFragment.this.getRankList();
                }
            });
        }

        EmptyView emptyView = getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            // Retry from the empty view starts over at page 1; the listener returns Unit.INSTANCE
            // as its Kotlin type expects.
            emptyView.setLoadListener(() -> {
                pageNum = 1;
                getRankList();
                return Unit.INSTANCE;
            });
        }
        // With three columns getSpanCount() / 3 is 1, so positions 0 to 2 share one row and every
        // later position fills a whole row of 3. String items take one column whatever their
        // position.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                BaseQuickAdapter adapter = RankPageFragment.this.adapter;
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
        RankPageAdapter rankPageAdapter = null;
        // Without an activity no adapter is built, and the RecyclerView is given null.
        if (activity != null) {
            rankPageAdapter = new RankPageAdapter(activity);
            rankPageAdapter.setEmptyView(new EmptyView(activity).setNoData());
            RankPageAdapter clickAdapter = rankPageAdapter;
            rankPageAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> onRankItemClick(clickAdapter, baseQuickAdapter, view, position));
        }
        this.adapter = rankPageAdapter;
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Reads the item from the adapter captured at setup; only BaseApp items open the game details
     * page, by their id, and anything else is ignored.
     */
    private static void onRankItemClick(RankPageAdapter rankPageAdapter, BaseQuickAdapter adapter, View view, int position) {
        Object data = rankPageAdapter.getItem(position);
        if (data instanceof BaseApp) {
            JumpUtils.jumpToGameDetailsPage(rankPageAdapter.getContext(), ((BaseApp) data).getId());
        }
    }

    @Override
    public void initData() {
        super.initData();
        // pageNum is still 1 at this point, so the first answer goes through the replace branch.
        getRankList();
    }
}
