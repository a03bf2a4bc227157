/*
 * Binds each category row of the item_recy_game_category layout: the category name goes into
 * tv_name and its logo is loaded into iv_head through ImgLoadUtil.
 */
package com.evdanex.qiyou.ui.main;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.Cate;
import com.evdanex.qiyou.util.ImgLoadUtil;


import com.chad.library.adapter.base.BaseQuickAdapter;

public final class CategoryAdapter
        extends BaseQuickAdapter<Cate, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, Cate item) {
        holder.setText(R.id.tv_name, item.getName());
        ImgLoadUtil.load((ImageView) holder.getView(R.id.iv_head), item.getLogo());
    }

    public CategoryAdapter() {
        super(R.layout.item_recy_game_category);
    }
}
