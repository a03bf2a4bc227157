/*
 * Serializable banner item: a picture with a type string plus an optional game, topic and url.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class GameBigPicture : Serializable {
    var title: String? = null
    var type: String? = null
    var app: BaseApp? = null
    var topic: Special? = null
    var pic: String? = null
    var url: String? = null
}
