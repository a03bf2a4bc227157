/*
 * Serializable game loaded by id; GameDetailsActivity shows its name and icon and hands it to
 * GameDetailsFragment.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class DetailGame : Serializable {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var version: String? = null
    var createtime: String? = null
    var desc: String? = null
}
