/*
 * Serializable user shown with comments and rankings; every field is a nullable string.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class User : Serializable {
    var uid: String? = null
    var name: String? = null
    var head: String? = null
    var integral_down_count: String? = null
}
