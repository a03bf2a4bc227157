/*
 * Serializable capture record; app is its game, and the row shows createtime_f unchanged.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class CaptureInfo : Serializable {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var app_id: String? = null
    var app: BaseApp? = null
    var createtime_f: String? = null
}
