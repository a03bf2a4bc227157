/*
 * Displays a system message handed over by start() as title and content Intent extras. initView
 * passes them to showDetails under a fixed heading, rendering the content as HTML; absent content
 * becomes empty text.
 */
package com.evdanex.qiyou.ui.message

import android.content.Context
import android.content.Intent
import android.text.Html
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.ui.details.showDetails

/** A system message's title and HTML content. */
class SystemMessageActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_details

    override fun initView() {
        showDetails("消息详情", intent.getStringExtra("title"), Html.fromHtml(intent.getStringExtra("content") ?: "", 0), null)
    }

    companion object {
        fun start(context: Context, title: String?, content: String?) {
            context.startActivity(Intent(context, SystemMessageActivity::class.java).putExtra("title", title).putExtra("content", content))
        }
    }
}
