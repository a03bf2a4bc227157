// Stand-in for BRVAH 3's BaseViewHolder (not served by Maven Central); written from this project's callers.
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looks the view up with findViewById on every call, whereas BRVAH 3 caches the views it finds
     * in each holder.
     */
    fun <T : View> getView(@IdRes viewId: Int): T =
        itemView.findViewById(viewId) ?: throw IllegalStateException("No view with id $viewId in this item")

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setVisible(@IdRes viewId: Int, isVisible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setGone(@IdRes viewId: Int, isGone: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (isGone) View.GONE else View.VISIBLE
        return this
    }
}
