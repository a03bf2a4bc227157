/*
 * Loads a URL into an ImageView through Glide, either as it is or cropped to a circle for head
 * images.
 */
package com.evdanex.qiyou.util

import android.widget.ImageView
import com.bumptech.glide.Glide

object ImgLoadUtil {
    @JvmStatic
    fun load(imageView: ImageView, url: String?) {
        Glide.with(imageView.context).load(url).into(imageView)
    }

    @JvmStatic
    fun loadHead(imageView: ImageView, url: String?) {
        Glide.with(imageView.context).load(url).circleCrop().into(imageView)
    }
}
