/*
 * Used as the image source for Html rendering. getDrawable returns an empty LevelListDrawable at
 * once and starts a Glide bitmap load. When the load finishes, the bitmap is added as level 1, the
 * bounds are sized to the bitmap, that level is selected, and the text is set again.
 */
package com.evdanex.qiyou.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Loads the images of an HTML text through Glide and redraws the text when one arrives. */
class NetworkImageGetter(private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
        val drawable = LevelListDrawable()
        Glide.with(textView.context).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                drawable.addLevel(1, 1, BitmapDrawable(textView.resources, resource))
                drawable.setBounds(0, 0, resource.width, resource.height)
                drawable.level = 1
                // Assigning the text to itself makes the TextView lay out again, so the drawable
                // that was empty and is now sized gets drawn.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return drawable
    }
}
