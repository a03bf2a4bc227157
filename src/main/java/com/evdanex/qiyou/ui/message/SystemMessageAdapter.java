/*
 * Binds system notices into a list row showing the title, the HTML-rendered content, the date, and
 * a sender label made of the app name plus "官方". Only notices of type "11" show the divider and
 * the details link.
 */
package com.evdanex.qiyou.ui.message;

import android.text.Html;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.message.SystemMessage;


import com.chad.library.adapter.base.BaseQuickAdapter;

public final class SystemMessageAdapter extends BaseQuickAdapter<SystemMessage, BaseViewHolder> {
    public SystemMessageAdapter() {
        super(R.layout.item_recy_message_system);
    }

    @Override
    public void convert(BaseViewHolder holder, SystemMessage item) {
        holder.setText(R.id.tv_title, item.getTitle());
        int tvContent = R.id.tv_content;
        String content = item.getContent();
        // Null content becomes "" so Html.fromHtml always gets a string; flag 0 is the legacy HTML
        // mode.
        if (content == null) {
            content = "";
        }
        holder.setText(tvContent, Html.fromHtml(content, 0));
        holder.setText(R.id.tv_date, item.getCreatetime_f());
        holder.setText(R.id.tv_name, getContext().getString(R.string.app_name) + "官方");
        if ("11".equals(item.getType())) {
            holder.setVisible(R.id.line1, true);
            holder.setVisible(R.id.tv_details, true);
            return;
        }
        // Rows are recycled, so this branch must reset what a type-"11" row turned on; line1 turns
        // invisible and keeps its space, while tv_details is removed from the layout.
        holder.setVisible(R.id.line1, false);
        holder.setGone(R.id.tv_details, true);
    }
}
