/*
 * Binds one app entry into a ranking row, showing its icon, its name and a size value formatted by
 * UnitUtil.zao in the download-count field. The view type and layout are passed in, so the same
 * class can be registered more than once under different view types and layouts.
 */
package com.evdanex.qiyou.ui.main.provider;

import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.UnitUtil;


public final class RankPageTopThreeProvider extends BaseItemProvider<Object> {
    private final int itemViewType;
    private final int layoutId;

    public RankPageTopThreeProvider(int itemViewType, int layoutId) {
        this.itemViewType = itemViewType;
        this.layoutId = layoutId;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        // An item that is not a BaseApp becomes null, and each field is then bound with null
        // instead of the cast throwing.
        BaseApp baseApp = item instanceof BaseApp ? (BaseApp) item : null;
        ImgLoadUtil.load((ImageView) baseViewHolder.getView(R.id.iv_game_logo), baseApp != null ? baseApp.getIcon() : null);
        baseViewHolder.setText(R.id.tv_game_name, baseApp != null ? baseApp.getName() : null);
        baseViewHolder.setText(R.id.tv_download_count, UnitUtil.zao(baseApp != null ? baseApp.getSize() : null));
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
