/*
 * Picks a row layout for each user leaderboard entry by position alone. The first three positions
 * map to the three top-three layouts, and every later position goes to the other provider, which
 * is built with the context. UserRankFragment swaps the first two entries of page 1 before setting
 * them, so the entry the server sent first lands at position 1 and gets TYPE_ONE.
 */
package com.evdanex.qiyou.ui.main;

import android.content.Context;

import com.evdanex.qiyou.R;
import com.evdanex.qiyou.ui.main.provider.RankUserOtherProvider;
import com.evdanex.qiyou.ui.main.provider.RankUserTopThreeProvider;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;

public final class RankUserAdapter extends BaseProviderMultiAdapter<Object> {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_OTHER = 4;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A list of exactly one entry is shown with TYPE_ONE; this matches the fragment leaving a
     * single entry unswapped at position 0.
     */
    @Override
    public int getItemType(List<? extends Object> data, int position) {
        if (data.size() == 1) {
            return TYPE_ONE;
        }
        switch (position) {
            case 0:
                return TYPE_TWO;
            case 1:
                return TYPE_ONE;
            case 2:
                return TYPE_THREE;
            default:
                return TYPE_OTHER;
        }
    }

    public RankUserAdapter(Context mContext) {
        super();
        addItemProvider(new RankUserTopThreeProvider(TYPE_ONE, R.layout.item_recy_user_rank_one));
        addItemProvider(new RankUserTopThreeProvider(TYPE_TWO, R.layout.item_recy_user_rank_two));
        addItemProvider(new RankUserTopThreeProvider(TYPE_THREE, R.layout.item_recy_user_rank_three));
        addItemProvider(new RankUserOtherProvider(mContext));
    }
}
