/*
 * Serializable category returned by the category endpoint for a pid.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class Cate : Serializable {
    var id: String? = null
    var name: String? = null
    var logo: String? = null
}
