/*
 * Shows eight titled fragments in one ViewPager, with a tab row that IndicatorViewPagerAdapter
 * builds from the same list. initView finds the pager, builds the page list in tab order and hands
 * it to the adapter. The adapter makes one tab per page, then the adapter is attached to the
 * pager. The offscreen limit equals the page count, so every page is created and none is destroyed
 * while the user swipes.
 */
package com.evdanex.qiyou.ui.main

import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.ui.capture.CaptureListFragment
import com.evdanex.qiyou.ui.message.SystemMessageFragment
import com.evdanex.qiyou.ui.message.UserMessageFragment
import com.evdanex.qiyou.widget.IndicatorFragment
import com.evdanex.qiyou.widget.IndicatorViewPagerAdapter

/** The screen the splash opens: the app's screens as pages, with a tab bar. */
class MainActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_main

    override fun initView() {
        val pager = findViewById<ViewPager>(R.id.view_pager)
        // The Java fragments expose their factories on a Companion instance.
        val pages = listOf(
            IndicatorFragment("推荐", HomeRecommendFragment()),
            IndicatorFragment("应用", HomeTapFragment()),
            IndicatorFragment("分类", CategoryFragment()),
            IndicatorFragment("排行", RankPageFragment.Companion(null).instance(1)),
            IndicatorFragment("达人", UserRankFragment.Companion(null).instance()),
            IndicatorFragment("攻略", CaptureListFragment()),
            IndicatorFragment("通知", SystemMessageFragment()),
            IndicatorFragment("消息", UserMessageFragment())
        )
        // The tab callback uses only the index, which matches the list order, to move the pager;
        // the IndicatorFragment argument is ignored.
        val adapter = IndicatorViewPagerAdapter(supportFragmentManager, findViewById<LinearLayout>(R.id.layout_tabs)) { index, _ ->
            pager.currentItem = index
        }
        adapter.setData(pages)
        // Every page stays alive: their requests answer into their views.
        pager.offscreenPageLimit = pages.size
        pager.adapter = adapter
    }
}
