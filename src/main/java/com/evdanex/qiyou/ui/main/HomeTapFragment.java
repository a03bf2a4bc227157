/*
 * Lists the current user's apps page by page, sorted by one of three tabs, with pull-to-refresh,
 * load-more, an upload shortcut and taps that open an app's details page. getAppList is the single
 * loader: it refreshes the user profile, then requests page pageNum with order type type. Its
 * observer replaces the adapter's list for page 1 and appends for later pages. pageNum and type
 * are the shared state. Refresh, retry and tab switches set pageNum back to 1 before loading,
 * load-more raises it first, and a failed load lowers it again.
 */
package com.evdanex.qiyou.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.entity.UserHome;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.ui.upload.UploadAppActivity;
import com.evdanex.qiyou.util.JumpUtils;
import com.evdanex.qiyou.util.UserMgr;
import com.evdanex.qiyou.widget.EmptyView;

import androidx.core.content.ContextCompat;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;


import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import kotlin.Unit;

public final class HomeTapFragment extends BaseFragment {
    /**
     * Assigned in initView; the observers check it for null before touching it.
     */
    private HomeTapAdapter adapter;
    /**
     * Page to request next, starting at 1. Page 1 replaces the list and any later page appends to
     * it.
     */
    private int pageNum = 1;
    /**
     * Sent as order_type: 0 for tv_last, 1 for tv_download (the starting value), 2 for tv_score.
     */
    private int type = 1;

    /**
     * Each call also runs getUserHome, so the stored user and the upload icon are refreshed on
     * every refresh, load-more, retry and tab switch.
     */
    private final void getAppList() {
        this.getUserHome();
        String uid = UserMgr.getUid();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // uid comes from UserMgr without a login check, and is_user is always 1 for this list.
        params.put("is_user", 1);
        int value = this.type;
        params.put("order_type", value);
        value = this.pageNum;
        params.put("page", value);
        // The page size is sent as the string "20". success parses the same literal to decide
        // whether more pages may follow, so both must change together.
        params.put("pageSize", "20");


        ExtKt.getApiService().getAppList(params)
                .compose(new IoMainScheduler())
                .retryWhen(new RetryWithDelay(2, 300))
                .subscribe(new ResultObserver<List<BaseApp>>(false) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposed with the view, so an answer that comes after the user leaves is dropped.
                        addObserver(d);
                    }

                    @Override
                    public void error(String msg, int code) {
                        super.error(msg, code);
                        // The empty view is visible only before the first success. Only then does
                        // it switch to the failure state; otherwise the current list stays on
                        // screen.
                        EmptyView emptyView = (EmptyView) HomeTapFragment.this.getView().findViewById(R.id.empty_view);
                        boolean visible = false;
                        if (emptyView != null) {
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                visible = true;
                            }
                        }
                        if (visible) {
                            emptyView = (EmptyView) HomeTapFragment.this.getView().findViewById(R.id.empty_view);
                            if (emptyView != null) {
                                emptyView.setLoadFail();
                            }
                        }
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);

                        if (smartRefreshLayout != null) {
                            // Any failure turns load-more off until a later success returns a full
                            // page.
                            smartRefreshLayout.setEnableLoadMore(false);
                        }
                        SmartRefreshLayout smartRefreshLayout2 = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);

                        if (smartRefreshLayout2 != null) {
                            // Both the refresh and the load-more are finished as failed, because
                            // this one observer serves requests started by either gesture.
                            smartRefreshLayout2.finishRefresh(false);
                        }
                        SmartRefreshLayout smartRefreshLayout3 = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);
                        if (smartRefreshLayout3 != null) {
                            smartRefreshLayout3.finishLoadMore(false);
                        }
                        // Undoes the increment made by onLoadMore, so the next load-more asks for
                        // the same page again. For example, a failure on page 3 sets pageNum back
                        // to 2, and the next load-more requests 3 again. Page 1 is never lowered.
                        if (HomeTapFragment.this.pageNum > 1) {
                            HomeTapFragment.this.pageNum = HomeTapFragment.this.pageNum - 1;
                        }
                    }

                    @Override
                    public void success(List<BaseApp> t) {
                        // Page 1 covers refresh, retry, tab switches and the first load, so it
                        // replaces the data; later pages are appended.
                        if (HomeTapFragment.this.pageNum == 1) {
                            HomeTapAdapter homeTapAdapter = HomeTapFragment.this.adapter;
                            if (homeTapAdapter != null) {
                                homeTapAdapter.setNewInstance(t);
                            }
                        } else {
                            HomeTapAdapter homeTapAdapter = HomeTapFragment.this.adapter;
                            if (homeTapAdapter != null) {
                                homeTapAdapter.addData(t);
                            }
                        }
                        // For example, page 2 answering with 20 items keeps load-more on, and the
                        // next pull asks for page 3. An answer of 7 items turns load-more off.
                        String pageSize = "20";
                        SmartRefreshLayout refreshLayout;
                        // a full page means more items may follow
                        if (t.size() >= Integer.parseInt(pageSize)) {
                            refreshLayout = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);

                            if (refreshLayout != null) {
                                refreshLayout.setEnableLoadMore(true);
                            }
                        } else {
                            refreshLayout = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);

                            if (refreshLayout != null) {
                                refreshLayout.setEnableLoadMore(false);
                            }
                        }
                        refreshLayout = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);

                        if (refreshLayout != null) {
                            // Both finish calls run because the same observer answers requests
                            // started by refresh and by load-more.
                            refreshLayout.finishRefresh();
                        }
                        refreshLayout = (SmartRefreshLayout) HomeTapFragment.this.getView().findViewById(R.id.refresh_layout);
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore();
                        }
                        View emptyView = (EmptyView) HomeTapFragment.this.getView().findViewById(R.id.empty_view);

                        if (emptyView != null) {
                            // Hidden after the first success. Empty pages are then shown by the
                            // adapter's own no-data view.
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Does nothing for a guest. For a logged-in user, it requests the home data with the user's
     * own uid as both arguments. Errors get only ResultObserver's default handling.
     */
    private final void getUserHome() {
        if (UserMgr.isLogin()) {
            String uid = UserMgr.getUid();
            ExtKt.getApiService().getUserHome(uid, uid)
                    .compose(new IoMainScheduler())
                    .retryWhen(new RetryWithDelay(2, 300))
                    .subscribe(new ResultObserver<UserHome>(false) {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Disposed with the view, so an answer that comes after the user leaves is dropped.
                            addObserver(d);
                        }

                        public void success(UserHome t) {
                            UserMgr.setUser(t.getUser());
                            // Rechecked right after the user is stored, so the icon is evaluated
                            // against the data just received.
                            HomeTapFragment.this.refreshUploadStatus();
                        }
                    });
        }
    }

    private final void refreshUploadStatus() {
        // The icon is shown only when both conditions hold; in every other case it is hidden.
        if (UserMgr.isShowUpload() && UserMgr.isLogin()) {
            ImageView imageView = (ImageView) getView().findViewById(R.id.iv_upload);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView imageView = (ImageView) getView().findViewById(R.id.iv_upload);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights the active sort tab and restarts paging at page 1. 0 selects tv_last, 1 selects
     * tv_download and any other value selects tv_score; the rest get color_77.
     */
    private void updateTypeStatus() {
        // Resetting to page 1 makes the following getAppList replace the list instead of appending
        // the new order's results to the old ones.
        this.pageNum = 1;
        int type1 = this.type;
        if (type1 == 0) {
            ((TextView) getView().findViewById(R.id.tv_last)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_main_pink));
            ((TextView) getView().findViewById(R.id.tv_download)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
            ((TextView) getView().findViewById(R.id.tv_score)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
        } else if (type1 != 1) {
            ((TextView) getView().findViewById(R.id.tv_last)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
            ((TextView) getView().findViewById(R.id.tv_download)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
            ((TextView) getView().findViewById(R.id.tv_score)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_main_pink));
        } else {
            ((TextView) getView().findViewById(R.id.tv_last)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
            ((TextView) getView().findViewById(R.id.tv_download)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_main_pink));
            ((TextView) getView().findViewById(R.id.tv_score)).setTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_77));
        }
    }

    @Override
    public int getRes() {
        return R.layout.fragment_home_tap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the upload icon each time the screen returns to the foreground, since login
        // state may have changed while it was away.
        this.refreshUploadStatus();
    }

    @Override
    public void initView() {
        super.initView();
        this.refreshUploadStatus();
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.refresh_layout);

        if (smartRefreshLayout != null) {
            smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Refresh starts over at page 1 so the answer replaces the list.
                    HomeTapFragment.this.pageNum = 1;
                    HomeTapFragment.this.getAppList();
                }

                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    HomeTapFragment fragment = HomeTapFragment.this;
                    // Raised before the request. The error handler lowers it again if this page
                    // fails.
                    fragment.pageNum = fragment.pageNum + 1;
                    HomeTapFragment.this.getAppList();
                }
            });
        }

        EmptyView emptyView = (EmptyView) getView().findViewById(R.id.empty_view);

        if (emptyView != null) {
            emptyView.setLoadListener(new Function0() {
                public Object invoke() {
                    this.doInvoke();
                    return Unit.INSTANCE;
                }

                public final void doInvoke() {
                    // Retry from the empty view starts over at page 1.
                    HomeTapFragment.this.pageNum = 1;
                    HomeTapFragment.this.getAppList();
                }
            });
        }

        ((TextView) getView().findViewById(R.id.tv_last)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Each tab sets its order type, recolors the tabs and restarts paging through
                // updateTypeStatus, then reloads. The same steps apply to the other two tabs with
                // types 1 and 2.
                HomeTapFragment.this.type = 0;
                HomeTapFragment.this.updateTypeStatus();
                HomeTapFragment.this.getAppList();
            }
        });
        ((TextView) getView().findViewById(R.id.tv_download)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                HomeTapFragment.this.type = 1;
                HomeTapFragment.this.updateTypeStatus();
                HomeTapFragment.this.getAppList();
            }
        });
        ((TextView) getView().findViewById(R.id.tv_score)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                HomeTapFragment.this.type = 2;
                HomeTapFragment.this.updateTypeStatus();
                HomeTapFragment.this.getAppList();
            }
        });
        ((ImageView) getView().findViewById(R.id.iv_upload)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Opens UploadAppActivity; the icon is only visible when refreshUploadStatus
                // allows it.
                HomeTapFragment.this.startActivity(new Intent(HomeTapFragment.this.getContext(), UploadAppActivity.class));
            }
        });
        ((RecyclerView) getView().findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        HomeTapAdapter homeTapAdapter = new HomeTapAdapter();

        this.adapter = (HomeTapAdapter) homeTapAdapter;

        ((RecyclerView) getView().findViewById(R.id.recycler)).setAdapter(this.adapter);

        if (adapter != null) {
            // The adapter's own empty view, shown when a successful page-1 answer holds no apps.
            adapter.setEmptyView(new EmptyView(adapter.getContext()).setNoData());
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                BaseApp baseApp = (BaseApp) adapter.getItem(position);
                // Opens the details page for the tapped app by its id.
                JumpUtils.jumpToGameDetailsPage(adapter.getContext(), baseApp.getId());
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        // First load: page 1 with order type 1 unless a tab was picked before this point.
        this.getAppList();
    }
}
