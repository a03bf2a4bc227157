/*
 * Shows the app categories as a two-column grid with pull-to-refresh, and opens a game list when
 * one is tapped. initView wires up the refresh layout, the empty view's retry callback and the
 * adapter. initData then starts the first load. Every trigger calls getCate, which fetches the
 * whole list with no paging and replaces the adapter's contents. The layout's empty_view stays
 * visible until the first success hides it, so only a failure before that point turns it into a
 * load-fail state.
 */
package com.evdanex.qiyou.ui.main;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.Cate;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.widget.EmptyView;

import kotlin.jvm.functions.Function0;

import io.reactivex.disposables.Disposable;

import java.util.List;


import com.scwang.smart.refresh.layout.api.RefreshLayout;

import kotlin.Unit;

public final class CategoryFragment extends BaseFragment {
    private CategoryAdapter adapter;

    /**
     * Requests the categories with the argument "0" and applies IoMainScheduler. Errors first pass
     * through retryWhen with RetryWithDelay(2, 300), which decides whether to subscribe again
     * before the observer sees the failure.
     */
    private final void getCate() {
        ExtKt.getApiService().getAppCate("0")
                .compose(new IoMainScheduler())
                .retryWhen(new RetryWithDelay(2, 300))
                .subscribe(new ResultObserver<List<Cate>>(false) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposed with the view, so an answer that comes after the user leaves is dropped.
                        addObserver(d);
                    }

                    @Override
                    public void error(String msg, int code) {
                        // The base observer handles the error first; then the refresh spinner is
                        // stopped and marked as failed.
                        super.error(msg, code);
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) CategoryFragment.this.getView()
                                .findViewById(R.id.refresh_layout);
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishRefresh(false);
                        }
                        // The layout's empty view can still be visible only if no load has
                        // succeeded yet. Only in that case is it switched to the failure state, so
                        // a failed pull-to-refresh leaves an already shown grid untouched.
                        View view = (EmptyView) CategoryFragment.this.getView().findViewById(R.id.empty_view);
                        boolean visible = false;
                        if (view != null && view.getVisibility() == View.VISIBLE) {
                            visible = true;
                        }
                        if (visible) {
                            EmptyView view1 = (EmptyView) CategoryFragment.this.getView().findViewById(R.id.empty_view);
                            if (view1 != null) {
                                view1.setLoadFail();
                            }
                        }
                    }

                    @Override
                    public void success(List<Cate> t) {
                        CategoryAdapter categoryAdapter = CategoryFragment.this.adapter;
                        if (categoryAdapter != null) {
                            // Replaces the whole list, so a refresh never appends duplicates of
                            // categories already shown.
                            categoryAdapter.setNewInstance(t);
                        }
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) CategoryFragment.this.getView().findViewById(R.id.refresh_layout);

                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishRefresh();
                        }
                        EmptyView emptyView = (EmptyView) CategoryFragment.this.getView().findViewById(R.id.empty_view);

                        if (emptyView != null) {
                            // Once hidden here, the layout's empty view stays hidden. An empty
                            // answer is then shown by the adapter's own no-data view set in
                            // initView.
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public int getRes() {
        return R.layout.fragment_category;
    }

    @Override
    public void initData() {
        super.initData();
        this.getCate();
    }

    @Override
    public void initView() {
        super.initView();
        ((SmartRefreshLayout) getView().findViewById(R.id.refresh_layout))
                .setOnRefreshListener((RefreshLayout refreshLayout) -> CategoryFragment.this.getCate());

        EmptyView emptyView = (EmptyView) getView().findViewById(R.id.empty_view);

        if (emptyView != null) {
            // Kotlin's Function0 must return a value, so invoke returns Unit.INSTANCE after
            // starting the reload.
            emptyView.setLoadListener(new Function0() {
                public Object invoke() {
                    this.doInvoke();
                    return Unit.INSTANCE;
                }

                public final void doInvoke() {
                    CategoryFragment.this.getCate();
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);

        Context context = getContext();

        // Two columns, vertical scrolling, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        final CategoryAdapter categoryAdapter = new CategoryAdapter();
        categoryAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            Cate cate = (Cate) categoryAdapter.getItem(position);
            // Opens the game list for the tapped category, passing its id, an empty string and its
            // name.
            GameListActivity.Companion.start(categoryAdapter.getContext(), cate.getId(), "", cate.getName());
        });

        FragmentActivity activity = this.requireActivity();
        // The adapter's own empty view shows the no-data state when a successful answer holds no
        // categories. It is separate from the layout's empty_view used for loading and failure.
        categoryAdapter.setEmptyView((new EmptyView(activity)).setNoData());
        this.adapter = (CategoryAdapter) categoryAdapter;
        ((RecyclerView) getView().findViewById(R.id.recycler)).setAdapter(adapter);
    }
}
