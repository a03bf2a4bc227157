/*
 * Shows one game's details: version, date and an HTML description that collapses to four lines
 * with expand and collapse controls. Below them sits a grid of similar games found by searching on
 * the first two characters of the game's name. The game arrives through `Companion.instance` and
 * is held in a field that every method reads. `initView` builds the grid adapter that the search
 * callback fills. `initData` fills the text and then starts the search. The full search result is
 * kept so the "more" link can open `TopicDetailsActivity` with all of it while the grid shows at
 * most eight.
 */
package com.evdanex.qiyou.ui.details;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanex.qiyou.R;
import com.evdanex.qiyou.base.BaseFragment;
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.entity.DetailGame;
import com.evdanex.qiyou.ext.ExtKt;
import com.evdanex.qiyou.http.retrofit.ResultObserver;
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler;
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay;
import com.evdanex.qiyou.ui.main.HomeLikeAdapter;
import com.evdanex.qiyou.util.JumpUtils;
import com.evdanex.qiyou.util.NetworkImageGetter;
import com.evdanex.qiyou.util.UnitUtil;
import com.evdanex.qiyou.util.UserMgr;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.text.StringsKt;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class GameDetailsFragment extends BaseFragment {

    /**
     * Mirrors a Kotlin companion object; `instance` is the factory callers use.
     */
    public static final Companion Companion = new Companion(null);
    private DetailGame detailGame;
    private HomeLikeAdapter likeAdapter;
    private List<BaseApp> recommendList;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this overload only lets the outer class reach the
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The game is written straight into the field, so every later read guards against it being
         * null.
         */
        public final GameDetailsFragment instance(DetailGame detailGame) {
            GameDetailsFragment gameDetailsFragment = new GameDetailsFragment();
            gameDetailsFragment.detailGame = detailGame;
            return gameDetailsFragment;
        }
    }

    private final void getRecommendList() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        String uid = UserMgr.getUid();
        map.put("uid", uid);
        // search by the first two characters of the game name
        DetailGame game = this.detailGame;
        String name;
        String keyword;
        // `take(name, 2)` yields the first two characters, or the whole name if it is shorter; for
        // "Minecraft" that is "Mi". A missing game or name falls back to "".
        if (game == null || (name = game.getName()) == null || (keyword = StringsKt.take(name, 2)) == null) {
            keyword = "";
        }
        map.put("keyword", keyword);
        // Only the first page of up to 20 results is requested.
        map.put("page", 1);
        map.put("pageSize", 20);
        ExtKt.getApiService().getSearchList(map).compose(new IoMainScheduler<>()).retryWhen(new RetryWithDelay(2, 300)).subscribe(new ResultObserver<List<BaseApp>>(false) {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposed with the view, so an answer that comes after the user leaves is dropped.
                addObserver(d);
            }

            // Overrides `onError` rather than `error`, so the "more" link is hidden on any failure
            // after the base handling has run.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                TextView textView = (TextView) GameDetailsFragment.this.getView().findViewById(R.id.tv_more_recommend);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void success(List<BaseApp> recommendList) {
                GameDetailsFragment.this.recommendList = recommendList;
                // With more than eight results the grid shows the first eight, which is two rows
                // at four columns, and the link appears. For example, 20 results put 8 in the grid
                // while all 20 stay in `recommendList`.
                if (!recommendList.isEmpty() && recommendList.size() > 8) {
                    HomeLikeAdapter listAdapter = GameDetailsFragment.this.likeAdapter;
                    if (listAdapter != null) {
                        // `subList` is a view over the same list, not a copy.
                        List<BaseApp> subList = recommendList.subList(0, 8);
                        listAdapter.setNewInstance(subList);
                    }
                    TextView textView = (TextView) GameDetailsFragment.this.getView().findViewById(R.id.tv_more_recommend);
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With eight or fewer results the whole list goes in and the link is hidden;
                    // an empty list brings up the adapter's `item_recy_empty` layout.
                    TextView textView2 = (TextView) GameDetailsFragment.this.getView().findViewById(R.id.tv_more_recommend);
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                    HomeLikeAdapter listAdapter2 = GameDetailsFragment.this.likeAdapter;
                    if (listAdapter2 != null) {
                        listAdapter2.setNewInstance(recommendList);
                    }
                }
            }
        });
    }

    @Override
    public int getRes() {
        return R.layout.fragment_game_details;
    }

    @Override
    public void initData() {
        super.initData();
        TextView textView = (TextView) getView().findViewById(R.id.tv_version);
        if (textView != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("版本：");
            DetailGame detailGame2 = this.detailGame;
            builder.append(detailGame2 != null ? detailGame2.getVersion() : null);
            textView.setText(builder.toString());
        }
        TextView textView2 = (TextView) getView().findViewById(R.id.tv_date);
        if (textView2 != null) {
            StringBuilder dateBuilder = new StringBuilder();
            dateBuilder.append("日期：");
            DetailGame detailGame3 = this.detailGame;
            dateBuilder.append(UnitUtil.timeStamp2Date(detailGame3 != null ? detailGame3.getCreatetime() : null));
            textView2.setText(dateBuilder.toString());
        }
        DetailGame detailGame4 = this.detailGame;
        // The collapse logic and click handlers are wired only when a description exists;
        // otherwise the text is cleared and nothing else is set up.
        if (!TextUtils.isEmpty(detailGame4 != null ? detailGame4.getDesc() : null)) {
            int desId = R.id.tv_des;
            TextView textView3 = (TextView) getView().findViewById(desId);
            if (textView3 != null) {
                DetailGame detailGame5 = this.detailGame;
                String desc = detailGame5 != null ? detailGame5.getDesc() : null;
                TextView textView4 = (TextView) getView().findViewById(desId);
                // Flags 0 selects the legacy HTML mode. `NetworkImageGetter` gets the same
                // TextView and supplies the drawables for `img` tags.
                textView3.setText(Html.fromHtml(desc, 0, new NetworkImageGetter(textView4), (Html.TagHandler) null));
            }
            // A one-element array gives the lambda a mutable flag: null means not yet measured,
            // and FALSE means the collapse decision has been made.
            Boolean[] isShow = new Boolean[1];
            TextView textView5 = (TextView) getView().findViewById(desId);
            if (textView5 != null) {
                ViewTreeObserver viewTreeObserver = textView5.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // The listener stays registered and runs before every draw, but the flag
                    // limits the work to the first pass that has a layout.
                    viewTreeObserver.addOnPreDrawListener(() -> onDescPreDraw(this, isShow));
                }
            }
            FrameLayout openLayout = (FrameLayout) getView().findViewById(R.id.layout_open);
            if (openLayout != null) {
                openLayout.setOnClickListener(v -> onOpenClick(this, v));
            }
            TextView closeView = (TextView) getView().findViewById(R.id.tv_close);
            if (closeView != null) {
                closeView.setOnClickListener(v -> onCloseClick(this, v));
            }
        } else {
            TextView textView6 = (TextView) getView().findViewById(R.id.tv_des);
            if (textView6 != null) {
                textView6.setText((CharSequence) null);
            }
        }
        // Recommendations are requested whether or not a description exists.
        getRecommendList();
    }

    // Collapses the description to four lines the first time it has been laid out
    private static final boolean onDescPreDraw(GameDetailsFragment fragment, Boolean[] isShow) {
        // `getLayout()` is null until the text has been measured, so the check waits for the first
        // real layout. For example, a six-line description is cut to four with "open" shown, while
        // a three-line one hides both controls.
        TextView textView = fragment.getView().findViewById(R.id.tv_des);
        Layout layout = null;
        if (textView != null) {
            layout = textView.getLayout();
        }
        if (layout != null && isShow[0] == null) {
            isShow[0] = Boolean.FALSE;
            if (layout.getLineCount() > 4) {
                TextView textView2 = fragment.getView().findViewById(R.id.tv_des);
                if (textView2 != null) {
                    textView2.setMaxLines(4);
                }
                FrameLayout frameLayout = fragment.getView().findViewById(R.id.layout_open);
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.VISIBLE);
                }
                TextView textView3 = fragment.getView().findViewById(R.id.tv_close);
                if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
            } else {
                // These two lookups have no null checks, so the layout must contain `layout_open`
                // and `tv_close`.
                fragment.getView().findViewById(R.id.layout_open).setVisibility(View.GONE);
                fragment.getView().findViewById(R.id.tv_close).setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Expands the text: `Integer.MAX_VALUE` removes the line limit, and "open" is swapped for
     * "close".
     */
    private static final void onOpenClick(GameDetailsFragment fragment, View it) {
        TextView textView = fragment.getView().findViewById(R.id.tv_des);
        if (textView != null) {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
        FrameLayout frameLayout = fragment.getView().findViewById(R.id.layout_open);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        TextView textView2 = fragment.getView().findViewById(R.id.tv_close);
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text to the same collapsed state that `onDescPreDraw` sets for a long
     * description.
     */
    private static final void onCloseClick(GameDetailsFragment fragment, View it) {
        TextView textView = fragment.getView().findViewById(R.id.tv_des);
        if (textView != null) {
            textView.setMaxLines(4);
        }
        FrameLayout frameLayout = fragment.getView().findViewById(R.id.layout_open);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        TextView textView2 = fragment.getView().findViewById(R.id.tv_close);
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Four columns, vertical orientation (1), not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, 1, false);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_like);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        HomeLikeAdapter likeAdapter2 = new HomeLikeAdapter();
        likeAdapter2.setEmptyView((int) R.layout.item_recy_empty);
        likeAdapter2.setOnItemClickListener((quickAdapter, itemView, position) ->
                onLikeItemClick(likeAdapter2, quickAdapter, itemView, position));
        HomeLikeAdapter homeLikeAdapter = likeAdapter2;
        RecyclerView recyclerView2 = (RecyclerView) getView().findViewById(R.id.recycler_like);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(homeLikeAdapter);
        }
        // Assigned after the RecyclerView has the adapter; the search callback reads this field
        // and skips filling while it is null.
        this.likeAdapter = homeLikeAdapter;
        TextView textView = (TextView) getView().findViewById(R.id.tv_more_recommend);
        if (textView != null) {
            textView.setOnClickListener(v -> onMoreRecommendClick(this, v));
        }
    }

    private static final void onLikeItemClick(HomeLikeAdapter likeAdapter, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        BaseApp item = likeAdapter.getItem(position);
        // A null item passes a null id on to `jumpToGameDetailsPage`.
        JumpUtils.jumpToGameDetailsPage(likeAdapter.getContext(), item != null ? item.getId() : null);
    }

    private static final void onMoreRecommendClick(GameDetailsFragment fragment, View it) {
        Context context = fragment.getContext();
        if (context != null) {
            // Passes the full result list, which stays null until the first successful search; a
            // detached fragment has no context and ignores the click.
            TopicDetailsActivity.Companion.start(context, fragment.recommendList);
        }
    }
}
