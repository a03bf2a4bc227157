/*
 * Serializable comment that carries its author and game, so detail pages can show it directly.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class Comment : Serializable {
    var id: String? = null
    var app: BaseApp? = null
    var content: String? = null
    var user: User? = null
}
