/*
 * Binds each `Collect` to an `item_recy_browser_history` row, showing the icon through `loadHead`,
 * the name, and one line that joins the size formatted by `UnitUtil.zao` to the score after a "评分"
 * label.
 */
package com.evdanex.qiyou.ui.collect;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.Collect;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.UnitUtil;


import com.chad.library.adapter.base.BaseQuickAdapter;

public final class CollectListAdapter extends BaseQuickAdapter<Collect, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder holder, Collect item) {
        ImgLoadUtil.loadHead((ImageView) holder.getView(R.id.iv_game_logo), item.getIcon());
        holder.setText(R.id.tv_game_name, item.getName());
        // Two spaces separate the formatted size from the score label.
        holder.setText(R.id.tv_size, UnitUtil.zao(item.getSize()) + "  评分" + item.getScore());
    }

    public CollectListAdapter() {
        super(R.layout.item_recy_browser_history);
    }
}
