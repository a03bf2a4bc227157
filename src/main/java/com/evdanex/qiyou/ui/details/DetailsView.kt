/*
 * Works on any Activity whose layout has the activity_details ids. It sets the back button to
 * finish and fills the three texts; only a non-null app reveals the game row.
 */
package com.evdanex.qiyou.ui.details

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.util.ImgLoadUtil
import com.evdanex.qiyou.util.JumpUtils

/** Fills activity_details: the page title, a title, a text and, when there is one, the game (a tap opens it). */
fun Activity.showDetails(pageTitle: String, title: CharSequence?, content: CharSequence?, app: BaseApp?) {
    findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    findViewById<TextView>(R.id.tv_page_title).text = pageTitle
    findViewById<TextView>(R.id.tv_title).text = title
    findViewById<TextView>(R.id.tv_content).text = content
    // With a null app, the game row keeps the visibility the layout gives it.
    if (app == null) return
    findViewById<View>(R.id.layout_app).apply {
        visibility = View.VISIBLE
        // The tap passes app.id, which may be null, to JumpUtils unchanged.
        setOnClickListener { JumpUtils.jumpToGameDetailsPage(this@showDetails, app.id) }
    }
    findViewById<TextView>(R.id.tv_game_name).text = app.name
    ImgLoadUtil.load(findViewById(R.id.iv_game_logo), app.icon)
}
