/*
 * Serializable answer of the version check. It comes without the BaseResponse envelope. The three
 * user_api strings default to empty and the rest to null.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

class VersionInfo : Serializable {
    var user_api: String = ""
    var user_api1: String = ""
    var user_api2: String = ""
    var tu: String? = null
    var bb: String? = null
    var newcontent: String? = null
    var download: String? = null
}
