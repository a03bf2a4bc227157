/*
 * Serializable answer of the user home endpoint, which wraps just the user.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class UserHome : Serializable {
    var user: User? = null
}
