/*
 * Serializable notice holding an id and its text, both nullable strings.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class NoticeInfo : Serializable {
    var id: String? = null
    var content: String? = null
}
