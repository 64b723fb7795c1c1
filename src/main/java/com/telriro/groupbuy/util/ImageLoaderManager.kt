/*
 * Loads url into imageView through Glide, showing default_img until the image arrives.
 */
package com.telriro.groupbuy.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telriro.groupbuy.R

object ImageLoaderManager {
    fun LoadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.default_img).into(imageView)
    }
}
