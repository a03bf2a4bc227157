// Stand-in for BRVAH 3's BaseProviderMultiAdapter (not served by Maven Central); written from this project's callers.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseProviderMultiAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(0) {
    private val providers = HashMap<Int, BaseItemProvider<T>>()

    fun addItemProvider(provider: BaseItemProvider<T>) {
        providers[provider.itemViewType] = provider
    }

    abstract fun getItemType(data: List<T>, position: Int): Int

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    /**
     * A viewType with no registered provider throws NoSuchElementException from getValue here,
     * whereas BRVAH 3 throws IllegalStateException asking for addItemProvider.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(providers.getValue(viewType).layoutId, parent, false)
        )

    override fun convert(holder: BaseViewHolder, item: T) {
        providers.getValue(holder.itemViewType).convert(holder, item)
    }
}
