/*
 * Converts values for display: dp to pixels, and byte sizes, counts and unix seconds to text.
 */
package com.evdanex.qiyou.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UnitUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
     * 0.5, which becomes 28px.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** A size in bytes as text: "512.0K", "12.5M", "1.2G"; other text is shown as it is. */
    @JvmStatic
    fun zao(size: String?): String {
        // Non-numeric text is returned unchanged and null becomes empty. Anything below 1 MiB is
        // shown in K, so "1536" becomes "1.5K" and "3145728" becomes "3.0M".
        val bytes = size?.toDoubleOrNull() ?: return size ?: ""
        return when {
            bytes >= 1 shl 30 -> String.format(Locale.US, "%.1fG", bytes / (1 shl 30))
            bytes >= 1 shl 20 -> String.format(Locale.US, "%.1fM", bytes / (1 shl 20))
            else -> String.format(Locale.US, "%.1fK", bytes / 1024)
        }
    }

    /** A count, in 万 past 10000: "12345" -> "1.2万". */
    @JvmStatic
    fun wan(count: String?): String {
        val n = count?.toDoubleOrNull() ?: return count ?: ""
        // Below 10000 the original text is returned, not the parsed number, so "9999.0" stays as
        // "9999.0".
        return if (n >= 10000) String.format(Locale.US, "%.1f万", n / 10000) else count
    }

    /** A unix time in seconds as "yyyy-MM-dd". */
    @JvmStatic
    fun timeStamp2Date(ts: String?): String {
        // Null or unparsable input gives empty text rather than a date.
        val seconds = ts?.toLongOrNull() ?: return ""
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(seconds * 1000))
    }
}
