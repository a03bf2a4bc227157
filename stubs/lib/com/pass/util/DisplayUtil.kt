// Stand-in for the DisplayUtil helper of an outside library (not on Maven Central); written from this project's callers.
package com.pass.util

import android.content.Context

object DisplayUtil {
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
