/*
 * Binds a user into a ranking row of view type 4, showing avatar, rank number, name and a download
 * count formatted by UnitUtil.wan. The rank number comes from the row's position in the list, not
 * from the user data.
 */
package com.evdanex.qiyou.ui.main.provider;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pass.util.DisplayUtil;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.User;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.UnitUtil;


public final class RankUserOtherProvider extends BaseItemProvider<Object> {
    /**
     * Pixel sizes for 10dp and 2dp, computed once from the context's display density.
     */
    private int dp10;
    private int dp2;

    public RankUserOtherProvider(Context context) {
        this.dp10 = DisplayUtil.dip2px(context, 10.0f);
        this.dp2 = DisplayUtil.dip2px(context, 2.0f);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Layout position is zero-based, so the first row shows "1"; it counts every row of the
        // RecyclerView, so any rows placed above this one shift the number.
        int layoutPosition = helper.getLayoutPosition() + 1;
        User user = item instanceof User ? (User) item : null;
        ImgLoadUtil.loadHead((ImageView) helper.getView(R.id.iv_head), user != null ? user.getHead() : null);
        helper.setText(R.id.tv_num, String.valueOf(layoutPosition));
        helper.setText(R.id.tv_name, user != null ? user.getName() : null);
        // A missing or empty download count, or an item that is not a User, is passed to wan as
        // "0".
        helper.setText(R.id.tv_download_count, UnitUtil.wan(TextUtils.isEmpty(user != null ? user.getIntegral_down_count() : null) ? "0" : user != null ? user.getIntegral_down_count() : null));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recy_user_rank_other;
    }

    @Override
    public int getItemViewType() {
        return 4;
    }
}
