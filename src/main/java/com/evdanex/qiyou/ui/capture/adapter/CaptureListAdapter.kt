/*
 * Binds each CaptureInfo to a capture row: title, text and date strings as given, plus the game's
 * icon and name. Missing values pass on as null.
 */
package com.evdanex.qiyou.ui.capture.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evdanex.qiyou.R
import com.evdanex.qiyou.entity.CaptureInfo
import com.evdanex.qiyou.util.ImgLoadUtil

/** A capture row; its game sits in layout_app. */
class CaptureListAdapter : BaseQuickAdapter<CaptureInfo, BaseViewHolder>(R.layout.item_recy_capture) {
    override fun convert(holder: BaseViewHolder, item: CaptureInfo) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_date, item.createtime_f)
        // app may be null; the safe calls then pass null for both the icon and the name.
        ImgLoadUtil.load(holder.getView(R.id.iv_game_logo), item.app?.icon)
        holder.setText(R.id.tv_game_name, item.app?.name)
    }
}
