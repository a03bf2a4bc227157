// Stand-in for BRVAH 3's BaseQuickAdapter (not served by Maven Central); written from this project's callers.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: ArrayList()
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var emptyLayoutResId = 0
    private var itemClick: OnItemClickListener? = null
    private var itemChildClick: OnItemChildClickListener? = null
    private val childClickIds = LinkedHashSet<Int>()

    /** The context of the RecyclerView this adapter is attached to. */
    val context: Context
        get() = checkNotNull(recyclerView) { "adapter is not attached to a RecyclerView" }.context

    fun setNewInstance(list: List<T>?) {
        // Copies the given list; BRVAH's setNewInstance keeps the caller's list itself as data, so
        // later changes to that list reach the adapter there but not here.
        data = if (list == null) ArrayList() else ArrayList(list)
        notifyDataSetChanged()
    }

    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): T = data[position]

    fun setEmptyView(emptyView: View) {
        this.emptyView = emptyView
        notifyDataSetChanged()
    }

    fun setEmptyView(layoutResId: Int) {
        emptyView = null
        emptyLayoutResId = layoutResId
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClick = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        itemChildClick = listener
    }

    fun addChildClickViewIds(vararg viewIds: Int) {
        viewIds.forEach { childClickIds.add(it) }
    }

    abstract fun convert(holder: VH, item: T)

    protected open fun getDefItemViewType(position: Int): Int = 0

    @Suppress("UNCHECKED_CAST")
    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as VH

    private fun showsEmpty() = data.isEmpty() && (emptyView != null || emptyLayoutResId != 0)

    /**
     * Counts only the data rows or the single empty row; BRVAH also counts header, footer and
     * load-more rows, which this stub lacks.
     */
    override fun getItemCount(): Int = if (showsEmpty()) 1 else data.size

    override fun getItemViewType(position: Int): Int =
        if (showsEmpty()) EMPTY_VIEW else getDefItemViewType(position)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == EMPTY_VIEW) {
            val box = FrameLayout(parent.context)
            box.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            return BaseViewHolder(box) as VH
        }
        val holder = onCreateDefViewHolder(parent, viewType)
        holder.itemView.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) itemClick?.onItemClick(this, v, position)
        }
        for (id in childClickIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) itemChildClick?.onItemChildClick(this, v, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType != EMPTY_VIEW) {
            convert(holder, getItem(position))
            return
        }
        val box = holder.itemView as FrameLayout
        val view = emptyView
            ?: LayoutInflater.from(box.context).inflate(emptyLayoutResId, box, false).also { emptyView = it }
        if (view.parent !== box) {
            (view.parent as? ViewGroup)?.removeView(view)
            box.removeAllViews()
            box.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val wrapped = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (getItemViewType(position) == EMPTY_VIEW) manager.spanCount
                    else wrapped.getSpanSize(position)
            }
        }
    }

    private companion object {
        const val EMPTY_VIEW = 0x7EEE0001
    }
}
