/*
 * Shows the current user's collected games in a vertical list with pull-to-refresh.
 * `getCollectList` asks the API for the user's records of type "2". It runs on every `onResume`,
 * on each pull-to-refresh and from the page-level empty view's reload action. A successful answer
 * replaces the adapter data, ends the refresh and hides the page-level empty view. A failure ends
 * the refresh as unsuccessful and switches that empty view to its failed state only if it is still
 * showing. Tapping a row opens the game details page for that item's id.
 */
package com.evdanex.qiyou.ui.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseCompatActivity;
import com.evdanex.qiyou.entity.Collect;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.util.JumpUtils;
import com.evdanex.qiyou.util.UserMgr;
import com.evdanex.qiyou.widget.EmptyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.Unit;

public final class CollectListActivity extends BaseCompatActivity {
    /**
     * Set at the end of `initView`; until then a successful answer finds it null and is not shown.
     */
    private CollectListAdapter adapter;

    /**
     * Sends the uid with type "2", receives the result on the main thread through
     * `IoMainScheduler`, and retries through `RetryWithDelay` before the observer sees an error.
     */
    private final void getCollectList() {
        String uid = UserMgr.getUid();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("type", "2");
        ExtKt.getApiService().getCollectRecord(map)
                .compose(new IoMainScheduler<>())
                .retryWhen(new RetryWithDelay(2, 300))
                .subscribe(new ResultObserver<List<Collect>>(false) {

                    @Override
                    public void error(String msg, int code) {
                        // The base handling runs before this screen's own view updates.
                        super.error(msg, code);
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) CollectListActivity.this.findViewById(R.id.refresh_layout);
                        if (smartRefreshLayout != null) {
                            // Passing false marks the refresh as failed so the header stops in its
                            // failure state instead of spinning.
                            smartRefreshLayout.finishRefresh(false);
                        }
                        int emptyViewId = R.id.empty_view;
                        CollectListActivity collectListActivity = CollectListActivity.this;
                        EmptyView emptyView = (EmptyView) collectListActivity.findViewById(emptyViewId);
                        boolean visible = false;
                        // The failed state is shown only while the page empty view is still
                        // visible, meaning no load has succeeded yet; after a success that view is
                        // GONE, so a later failed refresh keeps the list already on screen.
                        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                            visible = true;
                        }
                        if (visible) {
                            EmptyView emptyView2 = (EmptyView) collectListActivity.findViewById(emptyViewId);
                            if (emptyView2 != null) {
                                emptyView2.setLoadFail();
                            }
                        }
                    }

                    @Override
                    public void success(List<Collect> t) {
                        BaseQuickAdapter<Collect, BaseViewHolder> listAdapter = CollectListActivity.this.adapter;
                        if (listAdapter != null) {
                            // `setNewInstance` replaces the whole list; an empty result makes the
                            // adapter show its own no-data view set in `initView`.
                            listAdapter.setNewInstance(t);
                        }
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) CollectListActivity.this.findViewById(R.id.refresh_layout);
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishRefresh();
                        }
                        EmptyView emptyView = (EmptyView) CollectListActivity.this.findViewById(R.id.empty_view);
                        if (emptyView != null) {
                            // Once hidden, this view stays hidden for later errors because of the
                            // visibility check in `error`.
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public int getRes() {
        // The layout must provide `iv_back`, `tv_page_title`, `refresh_layout`, `empty_view` and
        // `recycler`, all of which are looked up below.
        return R.layout.activity_browser_history;
    }

    @Override
    public void initView() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(v -> onBackClick(this, v));
        ((TextView) findViewById(R.id.tv_page_title)).setText("收藏");
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setOnRefreshListener(layout -> onRefresh(this, layout));
        }
        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        if (emptyView != null) {
            // Adapts the reload call to the `Function0` type that `setLoadListener` takes;
            // `invoke` must return `Unit.INSTANCE` to meet that contract.
            final class LoadAction extends Lambda implements Function0 {
                LoadAction() {
                    super(0);
                }

                private final void reload() {
                    CollectListActivity.this.getCollectList();
                }

                @Override
                public Object invoke() {
                    reload();
                    return Unit.INSTANCE;
                }
            }

            emptyView.setLoadListener(new LoadAction());
        }
        ((RecyclerView) findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        CollectListAdapter collectListAdapter = new CollectListAdapter();
        // This adapter-level empty view, set to no data, is separate from the page's `empty_view`
        // and appears when the list is empty.
        collectListAdapter.setEmptyView(new EmptyView(this).setNoData());
        collectListAdapter.setOnItemClickListener((quickAdapter, itemView, position) ->
                onItemClick(collectListAdapter, this, quickAdapter, itemView, position));
        CollectListAdapter collectListAdapter2 = collectListAdapter;
        this.adapter = collectListAdapter2;
        ((RecyclerView) findViewById(R.id.recycler)).setAdapter(collectListAdapter2);
    }

    private static final void onBackClick(CollectListActivity activity, View view) {
        activity.finish();
    }

    private static final void onRefresh(CollectListActivity activity, RefreshLayout it) {
        activity.getCollectList();
    }

    private static final void onItemClick(CollectListAdapter collectAdapter, CollectListActivity activity, BaseQuickAdapter quickAdapter, View view, int position) {
        // The position comes from the click listener and is looked up in the same adapter that
        // drew the row.
        JumpUtils.jumpToGameDetailsPage(activity, collectAdapter.getItem(position).getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refetches the list each time the screen returns to the
        // foreground, not just once.
        getCollectList();
    }
}
