/*
 * Formats the current time with the chosen pattern in the device's default locale.
 */
package com.evdanex.qiyou.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    enum class DatePattern(val pattern: String) { ALL_TIME("yyyy-MM-dd HH:mm:ss") }

    @JvmStatic
    fun getNowDate(pattern: DatePattern): String = SimpleDateFormat(pattern.pattern, Locale.getDefault()).format(Date())
}
