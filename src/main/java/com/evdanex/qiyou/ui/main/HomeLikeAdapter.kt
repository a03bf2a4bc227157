/*
 * Binds a BaseApp's icon and name into a grid cell; HomeRecommendPageFragment lays these cells out
 * in four columns and handles the taps.
 */
package com.evdanex.qiyou.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evdanex.qiyou.R
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.util.ImgLoadUtil

/** A game's icon and name in a grid cell. */
class HomeLikeAdapter : BaseQuickAdapter<BaseApp, BaseViewHolder>(R.layout.item_recy_home_like) {
    override fun convert(holder: BaseViewHolder, item: BaseApp) {
        ImgLoadUtil.load(holder.getView(R.id.iv_game_logo), item.icon)
        holder.setText(R.id.tv_game_name, item.name)
    }
}
