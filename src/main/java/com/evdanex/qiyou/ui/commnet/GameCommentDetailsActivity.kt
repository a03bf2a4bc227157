/*
 * Comment detail page with two ways in. start with a Comment puts it in the intent and it is shown
 * at once; start with ids puts three string extras and the comment is fetched. Both paths end in
 * showDetails on the shared details layout. The class is open and the internal start takes the
 * activity class, so a subclass reuses the whole flow under its own name.
 */
package com.evdanex.qiyou.ui.commnet

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.entity.Comment
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.ui.details.showDetails
import com.evdanex.qiyou.widget.EmptyView

/** A comment: the one handed in, or the one loaded by its ids. */
open class GameCommentDetailsActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_details

    override fun initView() {
        // The nullable cast turns a missing extra into null, which selects the loading path
        // instead of throwing.
        val comment = intent.getSerializableExtra("comment") as Comment?
        if (comment != null) show(comment) else getCommentDetails()
    }

    private fun show(comment: Comment) = showDetails("评论详情", comment.user?.name, comment.content, comment.app)

    private fun getCommentDetails() {
        val emptyView = findViewById<EmptyView>(R.id.empty_view)
        emptyView.visibility = View.VISIBLE
        // A retry tap reruns the whole request, which also sets this listener again.
        emptyView.setLoadListener { getCommentDetails() }
        val map = hashMapOf<String, Any>()
        // A missing extra becomes an empty string, because Retrofit rejects null values in a
        // FieldMap.
        for (key in listOf("value_id", "master_comment_id", "uid")) map[key] = intent.getStringExtra(key) ?: ""
        // showToast is false, so failures show up only in the empty view.
        apiService.getCommentDetails(map).compose(IoMainScheduler()).subscribe(object : ResultObserver<Comment>(false) {
            override fun success(t: Comment) {
                emptyView.visibility = View.GONE
                show(t)
            }

            // Overrides the toasting default, so a failure only switches the empty view to its
            // failure state.
            override fun error(msg: String?, code: Int) = emptyView.setLoadFail()
        })
    }

    companion object {
        fun start(context: Context, comment: Comment) {
            context.startActivity(Intent(context, GameCommentDetailsActivity::class.java).putExtra("comment", comment))
        }

        fun start(context: Context, valueId: String?, masterCommentId: String?, uid: String?) =
            start(context, GameCommentDetailsActivity::class.java, valueId, masterCommentId, uid)

        internal fun start(context: Context, cls: Class<*>, valueId: String?, masterCommentId: String?, uid: String?) {
            context.startActivity(
                Intent(context, cls).putExtra("value_id", valueId)
                    .putExtra("master_comment_id", masterCommentId).putExtra("uid", uid)
            )
        }
    }
}
