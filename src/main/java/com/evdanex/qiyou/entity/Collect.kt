/*
 * Serializable entry of the collect record, with BaseApp's fields except introduction.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class Collect : Serializable {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var size: String? = null
    var score: String? = null
}
