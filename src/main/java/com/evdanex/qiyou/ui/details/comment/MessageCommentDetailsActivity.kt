/*
 * Reuses GameCommentDetailsActivity unchanged. Its start uses only the id path, so the comment is
 * always fetched from the server.
 */
package com.evdanex.qiyou.ui.details.comment

import android.content.Context
import com.evdanex.qiyou.ui.commnet.GameCommentDetailsActivity

/** The comment a message answers, loaded by its ids. */
class MessageCommentDetailsActivity : GameCommentDetailsActivity() {
    companion object {
        fun start(context: Context, valueId: String?, masterCommentId: String?, uid: String?) =
            GameCommentDetailsActivity.start(context, MessageCommentDetailsActivity::class.java, valueId, masterCommentId, uid)
    }
}
