/*
 * Binds each Comment to a home card through BaseQuickAdapter's convert: the user's avatar through
 * loadHead and the user's name, the text, then the game's icon and name. user and app may be null,
 * and the safe calls pass null on.
 */
package com.evdanex.qiyou.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evdanex.qiyou.R
import com.evdanex.qiyou.entity.Comment
import com.evdanex.qiyou.util.ImgLoadUtil

/** An essence comment card: its user, its text and, in layout_app, its game. */
class HomeCommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_recy_home_comment) {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        ImgLoadUtil.loadHead(holder.getView(R.id.iv_head), item.user?.head)
        holder.setText(R.id.tv_name, item.user?.name)
        holder.setText(R.id.tv_content, item.content)
        ImgLoadUtil.load(holder.getView(R.id.iv_game_logo), item.app?.icon)
        holder.setText(R.id.tv_game_name, item.app?.name)
    }
}
