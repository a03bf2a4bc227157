/*
 * Serializable entry of the user message list. value_id, master_comment_id and uid match the three
 * extras that GameCommentDetailsActivity sends to the comment detail endpoint.
 */
package com.evdanex.qiyou.entity.message

import com.evdanex.qiyou.entity.User
import java.io.Serializable

class UserMessage : Serializable {
    var content: String? = null
    var master_content: String? = null
    var fuser: User? = null
    var createtime_f: String? = null
    var type: String? = null
    var value_id: String? = null
    var master_comment_id: String? = null
    var uid: String? = null
}
