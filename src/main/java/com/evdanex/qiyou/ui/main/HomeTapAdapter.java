/*
 * Binds one app row: the icon is loaded through ImgLoadUtil.loadHead, then the name is set, then a
 * line built from UnitUtil.zao of the app's size.
 */
package com.evdanex.qiyou.ui.main;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.BaseApp;
import com.evdanex.qiyou.util.ImgLoadUtil;
import com.evdanex.qiyou.util.UnitUtil;


import com.chad.library.adapter.base.BaseQuickAdapter;

public final class HomeTapAdapter
        extends BaseQuickAdapter<BaseApp, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, BaseApp item) {
        ImgLoadUtil.loadHead((ImageView) holder.getView(R.id.iv_game_logo), item.getIcon());
        holder.setText(R.id.tv_game_name, item.getName());
        // The score suffix is added only when the score is not empty. With score "8.5", the line
        // reads the size text followed by two spaces and 评分8.5.
        holder.setText(R.id.tv_size, UnitUtil.zao(item.getSize())
                + (TextUtils.isEmpty(item.getScore()) ? "" : "  评分" + item.getScore()));
    }

    public HomeTapAdapter() {
        super(R.layout.item_recy_browser_history);
    }
}
