/*
 * Serializable topic; TopicDetailsActivity.start copies its apps into an ArrayList extra.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class Special : Serializable {
    var title: String? = null
    var desc: String? = null
    var apps: List<BaseApp>? = null
}
