/*
 * Keeps its own list of pages, which getItem, getCount and getPageTitle read by position. setData
 * replaces that list and notifies the pager. When a tab container was given, setData also rebuilds
 * one equal-width, centered TextView per page, and tapping one reports its index and item.
 * FragmentPagerAdapter keeps the fragments it has already created by position, and with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page being shown is resumed.
 */
package com.evdanex.qiyou.widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages from a list of IndicatorFragment; optionally fills [tabs] with one title per page. */
class IndicatorViewPagerAdapter(
    fm: FragmentManager,
    private val tabs: ViewGroup?,
    private val onTabClick: (Int, IndicatorFragment) -> Unit
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val items = ArrayList<IndicatorFragment>()

    fun setData(list: List<IndicatorFragment>) {
        // The items are copied, so later changes to the caller's list are not seen until setData
        // is called again.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
        if (tabs != null) {
            tabs.removeAllViews()
            items.forEachIndexed { index, item ->
                val tab = TextView(tabs.context)
                tab.text = item.title
                tab.gravity = Gravity.CENTER
                tab.setOnClickListener { onTabClick(index, item) }
                tabs.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
        }
    }

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
