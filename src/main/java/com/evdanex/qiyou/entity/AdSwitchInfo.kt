/*
 * Gson fills this from the switch endpoint. Every field is a nullable string that stays null when
 * the server omits it.
 */
package com.evdanex.qiyou.entity

import java.io.Serializable

/** Switches of the start screen; "Y" turns a switch on. */
class AdSwitchInfo : Serializable {
    var gonggao_open: String? = null
    var gonggao_content: String? = null
    var gonggao_active_id: String? = null
    var ad_open: String? = null
    var splash_ad_open: String? = null
    var video_open: String? = null
    var upload_open: String? = null
}
