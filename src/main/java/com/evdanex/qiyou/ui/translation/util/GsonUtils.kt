/*
 * Parses JSON into the given class, creating a new Gson on each call.
 */
package com.evdanex.qiyou.ui.translation.util

import com.google.gson.Gson

object GsonUtils {
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T = Gson().fromJson(json, cls)
}
