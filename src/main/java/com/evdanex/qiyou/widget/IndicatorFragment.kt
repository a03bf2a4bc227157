package com.evdanex.qiyou.widget

import androidx.fragment.app.Fragment

/** A pager page: its tab title and its fragment. */
class IndicatorFragment(@JvmField val title: String, @JvmField val fragment: Fragment)
