/*
 * Builds a row of grey oval dots, each 6dp wide with half-dot side margins, then marks pos.
 * playByStartPointToNext can later be called alone to move the mark: it sets alpha 1 on that index
 * and 0.3 on every other dot.
 */
package com.evdanex.qiyou.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A row of dots; the selected one is opaque, the others faded. */
class EmojiIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun initIndicator(count: Int, pos: Int) {
        // Old dots are removed first, so a second call replaces the row instead of adding to it.
        removeAllViews()
        val size = (6 * resources.displayMetrics.density).toInt()
        repeat(count) {
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFF666666.toInt())
            }
            addView(dot, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        playByStartPointToNext(pos)
    }

    fun playByStartPointToNext(pos: Int) {
        // A pos outside 0 until childCount leaves every dot faded.
        for (i in 0 until childCount) {
            getChildAt(i).alpha = if (i == pos) 1f else 0.3f
        }
    }
}
