/*
 * Builds the recommend home screen: a header card for one randomly picked big picture, a
 * horizontally paged strip of featured comments with a dot indicator, and a ViewPager holding a
 * game page and, when video is enabled, an app page. getHomeData fetches the header and comment
 * data together and hands them to showBigPicture and showComment, and it runs again on a
 * failed-load retry or a pull-to-refresh. The field type holds the selected pager index; the tab
 * icons, the page swipe listener and the refresh handler all read or write it. initView wires
 * every view and ends by calling createFragment, which fills the pager.
 */
package com.evdanex.qiyou.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.pass.util.DisplayUtil;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.entity.Comment;
import com.evdanex.qiyou.entity.GameBigPicture;
import com.evdanex.qiyou.entity.Special;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.ui.commnet.GameCommentDetailsActivity;
import com.evdanex.qiyou.ui.details.TopicDetailsActivity;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.JumpUtils;
import com.evdanex.qiyou.util.UnitUtil;
import com.evdanex.qiyou.util.UserMgr;
import com.evdanex.qiyou.widget.EmojiIndicatorView;
import com.evdanex.qiyou.widget.EmptyView;
import com.evdanex.qiyou.widget.IndicatorFragment;
import com.evdanex.qiyou.widget.IndicatorViewPagerAdapter;
import com.evdanex.qiyou.widget.OnSnapListener;
import com.evdanex.qiyou.widget.RoundImageView;
import com.evdanex.qiyou.widget.SnapHelperProxy;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.jvm.internal.Lambda;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.MapsKt;

public final class HomeRecommendFragment extends BaseFragment{
    /**
     * Pager pages in display order, so an index here equals a ViewPager position; createFragment
     * clears and refills it in place rather than replacing the list.
     */
    private final List<IndicatorFragment> indicatorFragmentList = new ArrayList<>();
    /**
     * Set once in initView; showComment skips the data update while it is still null.
     */
    private HomeCommentAdapter commentAdapter;
    /**
     * The item currently shown in the header, kept so the cover click can route by its type; it
     * stays null until a non-empty list arrives.
     */
    private GameBigPicture bigPicture;
    /**
     * Last snapped comment position, updated in onFinalSnap and passed to initIndicator so a
     * reload keeps the indicator on that dot.
     */
    private int oldPagerPos;
    /**
     * Selected pager index: 0 is the game page and any other value is treated as the app page by
     * updateTabStatus and the refresh handler.
     */
    private int type;



    /**
     * Rebuilds the pager pages and sets up tab syncing; any exception is printed and swallowed, so
     * a failure leaves the pager as it was.
     */
    private void createFragment() {
        try {
            ViewPager viewPager = getView().findViewById(R.id.view_pager);
            if (viewPager != null) {
                // Drops views from any earlier adapter before a new adapter is set on the same
                // pager.
                viewPager.removeAllViewsInLayout();
            }
            indicatorFragmentList.clear();
            // The game page is always added first, so it always sits at index 0, which the tab and
            // refresh code rely on.
            indicatorFragmentList.add(new IndicatorFragment("游戏", HomeRecommendPageFragment.Companion.instance(0)));
            // The app page exists only when video is enabled; initView hides the app tab under the
            // same condition, so type 1 is reachable only when index 1 exists.
            if (UserMgr.isShowVideo()) {
                indicatorFragmentList.add(new IndicatorFragment("应用", HomeRecommendVideoFragment.Companion.instance()));
            }
            // The item callback does nothing and returns Unit, as the Kotlin function type
            // requires.
            IndicatorViewPagerAdapter pagerAdapter = new IndicatorViewPagerAdapter(getChildFragmentManager(), null, (index, item) -> Unit.INSTANCE);
            pagerAdapter.setData(indicatorFragmentList);
            ViewPager pager = getView().findViewById(R.id.view_pager);
            if (pager != null) {
                pager.setAdapter(pagerAdapter);
            }

            ViewPager pagerCurrent = getView().findViewById(R.id.view_pager);
            if (pagerCurrent != null) {
                pagerCurrent.setCurrentItem(0);
            }
            ViewPager viewPagerTemp = getView().findViewById(R.id.view_pager);
            if (viewPagerTemp != null) {
                // Keeps type and the tab icons in step when the user swipes between pages instead
                // of tapping a tab.
                viewPagerTemp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        type = i;
                        updateTabStatus();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
            // Needed because setCurrentItem(0) on a fresh adapter need not fire onPageSelected, so
            // the icons would otherwise keep their layout defaults.
            updateTabStatus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requests 20 big pictures and 7 featured comments at once; zip waits for both, so an error
     * from either request fails the whole load.
     */
    private void getHomeData() {
        // addObserver receives the subscription from the base class; a retry resubscribes the
        // zipped stream, so it re-issues both requests, not just the one that failed.
        addObserver(Observable.zip(
                ExtKt.getApiService().getBigPicture(MapsKt.mapOf(new Pair<>("page", "1"), new Pair<>("pageSize", "20"))),
                ExtKt.getApiService().getEssenceComment(MapsKt.mapOf(new Pair<>("uid", UserMgr.getUid()), new Pair<>("page", "1"),
                        new Pair<>("pageSize", "7"))),
                (t1, t2) -> {
                    // Packs both payloads into one array so the subscriber can read them by index:
                    // slot 0 holds the big pictures and slot 1 holds the comments.
                    Object[] results = new Object[3];
                    results[0] = t1.getData();
                    results[1] = t2.getData();
                    return results;
                })
                .compose(new IoMainScheduler<>())
                .retryWhen(new RetryWithDelay(2, 300))
                .subscribe(resultList -> {
                    // A slot whose response had no data holds null. That null is
                    // passed on, and showBigPicture and showComment treat null like an empty list.
                    List<GameBigPicture> bigPictures = (List<GameBigPicture>) resultList[0];
                    List<Comment> comments = (List<Comment>) resultList[1];
                    // The header and the comment strip are updated independently, so one of them
                    // may show data while the other is hidden.
                    showBigPicture(bigPictures);
                    showComment(comments);

                    ((EmptyView) getView().findViewById(R.id.empty_view)).setVisibility(View.GONE);
                }, e -> {
                    // The error path marks the empty view as failed; its retry listener, set in
                    // initView, runs getHomeData again.
                    EmptyView emptyView = getView().findViewById(R.id.empty_view);
                    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                        EmptyView retryView = getView().findViewById(R.id.empty_view);
                        if (retryView != null) {
                            retryView.setLoadFail();
                        }
                    }
                    ((EmptyView) getView().findViewById(R.id.empty_view)).setLoadFail();
                }));

    }



    /**
     * Fills the header card from one random entry, or shows layout_empty when the list is null or
     * empty.
     */
    private void showBigPicture(List<GameBigPicture> bigPictureList) {
        if (bigPictureList != null && !bigPictureList.isEmpty()) {
            // nextInt(size) returns 0 to size-1; with 20 items the index is 0 to 19, so each load
            // or refresh may show a different header.
            bigPicture = bigPictureList.get(new Random().nextInt(bigPictureList.size()));
            TextView tvGameName = getView().findViewById(R.id.tv_game_name);
            if (tvGameName != null) {
                tvGameName.setText(bigPicture != null ? bigPicture.getTitle() : null);
            }
            // Type "0" is an app entry, showing the app's size through UnitUtil.zao and its
            // introduction; any other type falls to the topic branch, including "2", which the
            // cover click treats as a web link.
            if ("0".equals( bigPicture != null ? bigPicture.getType() : null)) {
                BaseApp app = bigPicture != null ? bigPicture.getApp() : null;
                TextView tvGameSize = getView().findViewById(R.id.tv_game_size);
                if (tvGameSize != null) {
                    tvGameSize.setText(UnitUtil.zao(app != null ? app.getSize() : null));
                }
                TextView tvGameDes = getView().findViewById(R.id.tv_game_des);
                if (tvGameDes != null) {
                    tvGameDes.setText(app != null ? app.getIntroduction() : null);
                }
            } else {
                // A non-app entry has no size, so the size text is cleared rather than left over
                // from an earlier entry.
                Special topic = bigPicture != null ? bigPicture.getTopic() : null;
                TextView tvGameSize = getView().findViewById(R.id.tv_game_size);
                if (tvGameSize != null) {
                    tvGameSize.setText("");
                }
                TextView tvGameDes = getView().findViewById(R.id.tv_game_des);
                if (tvGameDes != null) {
                    tvGameDes.setText(topic != null ? topic.getDesc() : null );
                }
            }
            ImageView ivGameCover = getView().findViewById(R.id.iv_game_cover);
            if (ivGameCover != null) {
                ImgLoadUtil.load(ivGameCover, bigPicture != null ? bigPicture.getPic(): null);
            }
            RoundImageView ivGameLogo = getView().findViewById(R.id.iv_game_logo);
            if (ivGameLogo != null) {
                // The logo always comes from the entry's app, even for topic entries, where the
                // app may be null and a null URL is passed to the loader.
                BaseApp logoApp = bigPicture != null ? bigPicture.getApp() : null;
                ImgLoadUtil.load(ivGameLogo, logoApp != null ? logoApp.getIcon() : null);
            }

            View layoutEmpty = getView().findViewById(R.id.layout_empty);
            if (layoutEmpty != null) {
                layoutEmpty.setVisibility(View.GONE);
            }
        } else {
            View layoutEmpty = getView().findViewById(R.id.layout_empty);
            if (layoutEmpty != null) {
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the comment strip and sizes its indicator to the list, or hides the whole comment
     * block when the list is null or empty.
     */
    private void showComment(List<Comment> commentList) {
        if (commentList != null && !commentList.isEmpty()) {
            if (commentAdapter != null) {
                commentAdapter.setNewInstance(commentList);
            }
            EmojiIndicatorView indicator = getView().findViewById(R.id.indicator);
            if (indicator != null) {
                // The indicator gets one dot per comment and starts at oldPagerPos; with 7
                // comments and a last snap at 3, dot 3 is highlighted.
                indicator.initIndicator(commentList.size(), oldPagerPos);
            }
            QMUILinearLayout layoutComment = getView().findViewById(R.id.layout_comment);
            if (layoutComment != null) {
                layoutComment.setVisibility(View.VISIBLE);
            }
        } else {
            QMUILinearLayout layoutComment = getView().findViewById(R.id.layout_comment);
            if (layoutComment != null) {
                layoutComment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the game and app icons between their plain and _s images based on type, with 0 marking
     * the game tab and anything else marking the app tab.
     */
    private void updateTabStatus() {
        if (type == 0) {
            ImageView ivGame = getView().findViewById(R.id.iv_game);
            if (ivGame != null) {
                ivGame.setImageResource(R.mipmap.icon_home_game_s);
            }
            ImageView ivApp = getView().findViewById(R.id.iv_app);
            if (ivApp != null) {
                ivApp.setImageResource(R.mipmap.icon_home_app);
            }
        } else {
            ImageView ivGame = getView().findViewById(R.id.iv_game);
            if (ivGame != null) {
                ivGame.setImageResource(R.mipmap.icon_home_game);
            }
            ImageView ivApp = getView().findViewById(R.id.iv_app);
            if (ivApp != null) {
                ivApp.setImageResource(R.mipmap.icon_home_app_s);
            }
        }
    }

    @Override
    public void initData() {
        // super.initData runs first so the base fragment finishes its own setup before the network
        // load starts.
        super.initData();
        getHomeData();
    }

    @Override
    public int getRes() {
        return R.layout.fragment_home_recommend;
    }

    @Override
    public void initView() {
        super.initView();
        View emptyLayout = getView().findViewById(R.id.layout_empty);
        if (emptyLayout != null) {
            // Only pull-to-refresh is enabled below; load-more is turned off because each page
            // fragment handles its own paging.
            emptyLayout.setBackgroundResource(R.color.color_f7);
        }

        SmartRefreshLayout refreshLayout = getView().findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(false);
        }

        SmartRefreshLayout refreshLayoutTemp = getView().findViewById(R.id.refresh_layout);
        if (refreshLayoutTemp != null) {
            // A refresh reloads the header and comments and asks the selected page to refresh; the
            // spinner stops only when that page calls back, not when getHomeData finishes.
            refreshLayoutTemp.setOnRefreshListener((refreshLayout1) -> {
                // Both bounds checks keep indicatorFragmentList.get(type) inside the list, for
                // example when type is 1 but only the game page exists.
                if (indicatorFragmentList.size() > type) {
                    if (type>=0){
                        getHomeData();

                        if (type == 0) {
                            HomeRecommendPageFragment fragment = null;
                            Fragment fragmentTemp = indicatorFragmentList.get(type).fragment;
                            if (fragmentTemp instanceof HomeRecommendPageFragment) {
                                fragment = (HomeRecommendPageFragment) fragmentTemp;
                            }

                            if (fragment != null) {
                                // The callback is a Kotlin function type, so invoke must return
                                // Unit.INSTANCE after the refresh layout is finished.
                                fragment.refresh(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        finishRefresh();
                                        return Unit.INSTANCE;
                                    }

                                    private void finishRefresh() {
                                        SmartRefreshLayout refreshLayout = getView().findViewById(R.id.refresh_layout);
                                        if (refreshLayout != null) {
                                            refreshLayout.finishRefresh();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any non-zero type is expected to be the video page; if the cast
                            // check fails, no callback is registered and the spinner keeps
                            // running.
                            HomeRecommendVideoFragment fragment = null;
                            Fragment fragmentTemp = indicatorFragmentList.get(type).fragment;
                            if (fragmentTemp instanceof HomeRecommendVideoFragment) {
                                fragment = (HomeRecommendVideoFragment) fragmentTemp;
                            }
                            if (fragment != null) {
                                fragment.refresh(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        finishRefresh();
                                        return Unit.INSTANCE;
                                    }

                                    private void finishRefresh() {
                                        SmartRefreshLayout refreshLayout = getView().findViewById(R.id.refresh_layout);
                                        if (refreshLayout != null) {
                                            refreshLayout.finishRefresh();
                                        }
                                    }
                                });
                            }
                        }
                    }

                }
            });
        }

        // A height of 0 makes the threshold 0, so the first check below keeps the scroll-top
        // button hidden when the screen size is unknown.
        final int screenHeight = DisplayUtil.getScreenHeight(getContext()); //获取屏幕高度
        AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
                int offset = Math.abs(verticalOffset);
                // verticalOffset is zero or negative as the app bar collapses; on a 2400 px screen
                // the threshold is 300, so an offset of -301 shows the button and -300 hides it.
                if (screenHeight == 0 || offset <= screenHeight / 8) {
                    QMUIFrameLayout layoutScrollTop = getView().findViewById(R.id.layout_scroll_top);
                    if (layoutScrollTop != null) {
                        layoutScrollTop.setVisibility(View.GONE);
                    }
                } else {
                    QMUIFrameLayout layoutScrollTop = getView().findViewById(R.id.layout_scroll_top);
                    if (layoutScrollTop != null) {
                        layoutScrollTop.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        QMUIFrameLayout layoutScrollTop = getView().findViewById(R.id.layout_scroll_top);
        if (layoutScrollTop != null) {
            layoutScrollTop.setOnClickListener((view) -> {
                // Every game page scrolls to the top; the video page is not a
                // HomeRecommendPageFragment and is skipped.
                for (IndicatorFragment indicatorFragment : indicatorFragmentList) {
                    HomeRecommendPageFragment recommendPageFragment = null;
                    Fragment fragment = indicatorFragment.fragment;
                    if (fragment instanceof HomeRecommendPageFragment) {
                        recommendPageFragment = (HomeRecommendPageFragment) fragment;
                    }
                    if (recommendPageFragment != null) {
                        recommendPageFragment.scrollToTop();
                    }
                }

                // Scrolling the list alone leaves the app bar collapsed, so the behavior's offset
                // is reset to 0 to expand it again.
                AppBarLayout appBarLayoutTemp = getView().findViewById(R.id.app_bar);
                ViewGroup.LayoutParams layoutParams = appBarLayoutTemp != null ? appBarLayoutTemp.getLayoutParams() : null;
                CoordinatorLayout.LayoutParams params = layoutParams instanceof CoordinatorLayout.LayoutParams ? (CoordinatorLayout.LayoutParams) layoutParams : null;
                Object behavior = params != null ? params.getBehavior() : null;
                if (behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                    if (appBarLayoutBehavior.getTopAndBottomOffset() != 0) {
                        appBarLayoutBehavior.setTopAndBottomOffset(0);
                    }
                }

                // Hidden directly because resetting the behavior offset may not fire the offset
                // listener that would otherwise hide it.
                QMUIFrameLayout layoutScrollTopTemp = getView().findViewById(R.id.layout_scroll_top);
                if (layoutScrollTopTemp != null) {
                    layoutScrollTopTemp.setVisibility(View.GONE);
                }

            });
        }

        EmptyView emptyView = getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            // Lets the empty view's retry action run getHomeData again after a failed load.
            emptyView.setLoadListener(new LoadRetryAction());
        }

        // A horizontal layout manager combined with the PagerSnapHelper below shows the comments
        // one card at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerComment = getView().findViewById(R.id.recycler_comment);
        if (recyclerComment != null){
            recyclerComment.setLayoutManager(linearLayoutManager);
        }


        HomeCommentAdapter adapter = new HomeCommentAdapter();
        // The child click listener below fires only for views registered here, so only layout_app
        // opens game details.
        adapter.addChildClickViewIds(R.id.layout_app);
        // Tapping anywhere else on a card opens that comment's detail screen.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            Comment data = adapter.getItem(i);
            GameCommentDetailsActivity.Companion.start(adapter.getContext(), data);
        });

        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            BaseApp app = adapter.getItem(i).getApp();

            // A comment without an app passes a null id to the jump helper.
            JumpUtils.jumpToGameDetailsPage(adapter.getContext(), app != null ? app.getId() : null);
        });



        RecyclerView recyclerCommentTemp = getView().findViewById(R.id.recycler_comment);
        if (recyclerCommentTemp != null){
            recyclerCommentTemp.setAdapter(adapter);
        }

        // Shown by the adapter whenever its data list is empty.
        adapter.setEmptyView(R.layout.item_recy_empty);
        commentAdapter = adapter;

        // The proxy wraps PagerSnapHelper so the fragment can learn the final snapped position.
        SnapHelperProxy snapHelperProxy = new SnapHelperProxy(new PagerSnapHelper());
        snapHelperProxy.attachToRecyclerView(getView().findViewById(R.id.recycler_comment));
        snapHelperProxy.setOnSnapListener(new OnSnapListener() {
            @Override
            public void onSnapFromFling(int oldPos) {

            }

            @Override
            public void onFinalSnap(View snapView, int newPos) {
                // Moves the indicator from its current dot to newPos and records newPos so a later
                // showComment starts from it.
                EmojiIndicatorView indicator = getView().findViewById(R.id.indicator);
                if (indicator != null) {
                    indicator.playByStartPointToNext(newPos);
                }
                oldPagerPos = newPos;
            }
        });

        ImageView ivGameCover = getView().findViewById(R.id.iv_game_cover);
        if (ivGameCover != null) {
            ivGameCover.setOnClickListener((view) -> {
                if (bigPicture != null) {
                    // Routes by the header entry's type: "0" opens game details, "1" opens the
                    // topic, "2" opens the URL in a web page; any other type does nothing.
                    if("0".equals( bigPicture.getType())) {
                        JumpUtils.jumpToGameDetailsPage(getContext(), bigPicture.getApp() != null ? bigPicture.getApp().getId() : null);
                    }else if("1".equals( bigPicture.getType())){
                        Context context = getContext();
                        if (context != null) {
                            TopicDetailsActivity.Companion.start(context, bigPicture.getTopic());
                        }
                    }else if("2".equals( bigPicture.getType())){
                        Context context = getContext();
                        if (context != null) {
                            JumpUtils.jumpToWeb(context,bigPicture.getUrl());
                        }
                    }

                }


            });
        }

        ((ImageView) getView().findViewById(R.id.iv_game)).setOnClickListener((view) -> {
            // updateTabStatus is called directly because setCurrentItem to the page already shown
            // does not fire onPageSelected.
            type = 0;
            updateTabStatus();
            ViewPager pager = getView().findViewById(R.id.view_pager);
            if (pager != null) {
                pager.setCurrentItem(type);
            }
        });

        ((ImageView) getView().findViewById(R.id.iv_app)).setOnClickListener((view) -> {
            // Only reachable when video is enabled, since the app icon is hidden otherwise and
            // index 1 then exists in the pager.
            type = 1;
            updateTabStatus();
            ViewPager pager = getView().findViewById(R.id.view_pager);
            if (pager != null) {
                pager.setCurrentItem(type);
            }
        });

        ImageView ivApp = getView().findViewById(R.id.iv_app);
        if (ivApp != null) {
            // Keeps the app tab's visibility in step with whether createFragment adds the app
            // page.
            ivApp.setVisibility(UserMgr.isShowVideo() ? View.VISIBLE : View.GONE);
        }
        // Runs last, after the tab icons have their click listeners, so its updateTabStatus call
        // works on fully wired views.
        createFragment();
    }

    /**
     * 重新加载数据
     */
    private final class LoadRetryAction extends Lambda<Unit> implements Function0<Unit> {
        /**
         * The 0 passed to Lambda is the arity, matching the no-argument Function0.
         */
        LoadRetryAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            // Retrying reruns the combined load, so both the header and the comment requests are
            // sent again.
            getHomeData();
            return Unit.INSTANCE;
        }
    }

}
