/*
 * Serializable entry of the system message list; all four fields are nullable strings.
 */
package com.evdanex.qiyou.entity.message

import java.io.Serializable

class SystemMessage : Serializable {
    var title: String? = null
    var content: String? = null
    var createtime_f: String? = null
    var type: String? = null
}
