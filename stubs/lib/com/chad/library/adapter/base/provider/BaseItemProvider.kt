// Stand-in for BRVAH 3's BaseItemProvider (not served by Maven Central); written from this project's callers.
package com.chad.library.adapter.base.provider

import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseItemProvider<T> {
    abstract val itemViewType: Int
    abstract val layoutId: Int
    abstract fun convert(helper: BaseViewHolder, item: T)
}
