/*
 * Inflates pop_user_info for one user and shows it as a focusable, wrap-content PopupWindow. The
 * popup is returned so the caller can dismiss it.
 */
package com.evdanex.qiyou.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.entity.User

object PopupUtils {
    /** A popup under the tapped view with the user's head, name and download count. */
    fun showUserInfo(user: User, view: View): PopupWindow {
        val content = LayoutInflater.from(view.context).inflate(R.layout.pop_user_info, null)
        ImgLoadUtil.loadHead(content.findViewById<ImageView>(R.id.iv_head), user.head)
        content.findViewById<TextView>(R.id.tv_name).text = user.name
        // A null count shows as 0. wan turns counts from 10000 up into 万 form, for example "25000"
        // becomes "2.5万"; smaller counts are shown unchanged.
        content.findViewById<TextView>(R.id.tv_download_count).text = UnitUtil.wan(user.integral_down_count ?: "0")
        return PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            .apply { showAsDropDown(view) }
    }
}
