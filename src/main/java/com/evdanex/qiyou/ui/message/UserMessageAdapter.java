/*
 * Binds one user message into a list row. It puts getContent into tv_reply and getMaster_content
 * into tv_content, then loads the avatar and name from the sender returned by getFuser, and sets
 * the date.
 */
package com.evdanex.qiyou.ui.message;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdanex.qiyou.R;
import com.evdanex.qiyou.entity.User;
import com.evdanex.qiyou.entity.message.UserMessage;
import com.evdanex.qiyou.util.ImgLoadUtil;


import com.chad.library.adapter.base.BaseQuickAdapter;

public final class UserMessageAdapter extends BaseQuickAdapter<UserMessage, BaseViewHolder> {
    public UserMessageAdapter() {
        super(R.layout.item_recy_message_user);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserMessage userMessage) {
        baseViewHolder.setText(R.id.tv_reply, userMessage.getContent());
        baseViewHolder.setText(R.id.tv_content, userMessage.getMaster_content());
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv_head);
        // With no sender the avatar is loaded with null and the name falls back to "-".
        User fuser = userMessage.getFuser();
        String name = null;
        ImgLoadUtil.load(imageView, fuser != null ? fuser.getHead() : null);
        int tvName = R.id.tv_name;
        User fuser2 = userMessage.getFuser();
        if (fuser2 != null) {
            name = fuser2.getName();
        }
        // Shows "-" when either the sender or the sender's name is null, so the row never shows an
        // empty name.
        baseViewHolder.setText(tvName, name == null ? "-" : name);
        baseViewHolder.setText(R.id.tv_date, userMessage.getCreatetime_f());
    }
}
