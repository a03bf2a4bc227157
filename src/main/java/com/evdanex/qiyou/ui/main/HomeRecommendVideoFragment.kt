/*
 * A home recommend page built through instance() with its inherited type field set to 1.
 */
package com.evdanex.qiyou.ui.main

/** The second home page, shown when UserMgr.isShowVideo(): the games grid in download order. */
class HomeRecommendVideoFragment : HomeRecommendPageFragment() {
    companion object {
        fun instance() = HomeRecommendVideoFragment().apply { type = 1 }
    }
}
