/*
 * Gives each list position a row type and registers one RankPageTopThreeProvider per type, all
 * with the same layout. Position 1 is TYPE_ONE, or position 0 when the list holds a single item.
 * Position 0 is TYPE_TWO and position 2 is TYPE_THREE; every later position is TYPE_OTHER.
 */
package com.evdanex.qiyou.ui.main

import android.content.Context
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.evdanex.qiyou.R
import com.evdanex.qiyou.ui.main.provider.RankPageTopThreeProvider

/** Game rank rows, placed like RankUserAdapter's, each bound by RankPageTopThreeProvider. */
class RankPageAdapter(context: Context) : BaseProviderMultiAdapter<Any>() {
    init {
        // A provider is added for every integer from TYPE_ONE to TYPE_OTHER, so the four types
        // need to be consecutive values.
        for (type in RankUserAdapter.TYPE_ONE..RankUserAdapter.TYPE_OTHER) {
            addItemProvider(RankPageTopThreeProvider(type, R.layout.item_recy_rank_page))
        }
    }

    override fun getItemType(data: List<Any>, position: Int): Int = when {
        data.size == 1 || position == 1 -> RankUserAdapter.TYPE_ONE
        position == 0 -> RankUserAdapter.TYPE_TWO
        position == 2 -> RankUserAdapter.TYPE_THREE
        else -> RankUserAdapter.TYPE_OTHER
    }
}
