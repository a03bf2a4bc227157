/*
 * Shows a list of games passed entirely through the intent, so no request is made. The title and
 * list come from one of the two start variants, and tapping a row opens that game. It reuses the
 * browser history layout but hides that layout's empty view and relies on the adapter's empty view
 * instead.
 */
package com.evdanex.qiyou.ui.details

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.entity.Special
import com.evdanex.qiyou.ui.main.HomeTapAdapter
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.widget.EmptyView

/** A list of games handed in: a topic's, or the whole recommendation list. */
class TopicDetailsActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_browser_history

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_page_title).text = intent.getStringExtra("title")
        // The adapter's no-data view covers an empty or missing list instead.
        findViewById<View>(R.id.empty_view).visibility = View.GONE
        val adapter = HomeTapAdapter()
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setEmptyView(EmptyView(this).setNoData())
        adapter.setOnItemClickListener { _, _, position -> JumpUtils.jumpToGameDetailsPage(this, adapter.getItem(position).id) }
        // Matches what start puts in: an ArrayList of BaseApp, or null when no list was given.
        @Suppress("UNCHECKED_CAST")
        adapter.setNewInstance(intent.getSerializableExtra("apps") as List<BaseApp>?)
    }

    companion object {
        fun start(context: Context, apps: List<BaseApp>?) = start(context, "更多推荐", apps)

        fun start(context: Context, special: Special?) = start(context, special?.title, special?.apps)

        /**
         * The list is copied into an ArrayList because putExtra needs a Serializable, which the
         * List type does not guarantee. A null list stays null.
         */
        private fun start(context: Context, title: String?, apps: List<BaseApp>?) {
            context.startActivity(
                Intent(context, TopicDetailsActivity::class.java)
                    .putExtra("title", title).putExtra("apps", apps?.let { ArrayList(it) })
            )
        }
    }
}
