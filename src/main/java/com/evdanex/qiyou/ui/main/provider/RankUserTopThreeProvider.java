/*
 * Binds a user into a top-three ranking row, showing the avatar, the name and a download count
 * formatted by UnitUtil.wan. The view type and layout come from the constructor, so one class can
 * be registered under several view types and layouts.
 */
package com.evdanex.qiyou.ui.main.provider;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.User;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.UnitUtil;


public final class RankUserTopThreeProvider extends BaseItemProvider<Object> {
    private final int itemViewType;
    private final int layoutId;

    public RankUserTopThreeProvider(int itemViewType, int layoutId) {
        this.itemViewType = itemViewType;
        this.layoutId = layoutId;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        // An item that is not a User becomes null, and each field is then bound with null instead
        // of the cast throwing.
        User user = item instanceof User ? (User) item : null;
        ImgLoadUtil.loadHead((ImageView) baseViewHolder.getView(R.id.iv_head), user != null ? user.getHead() : null);
        baseViewHolder.setText(R.id.tv_name, user != null ? user.getName() : null);
        // An empty or missing count is replaced by "0" before formatting, so wan never receives an
        // empty string.
        baseViewHolder.setText(R.id.tv_download_count, UnitUtil.wan(TextUtils.isEmpty(user != null ? user.getIntegral_down_count() : null) ? "0" : user != null ? user.getIntegral_down_count() : null));
    }

    @Override
    public int getItemViewType() {
        return this.itemViewType;
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }
}
