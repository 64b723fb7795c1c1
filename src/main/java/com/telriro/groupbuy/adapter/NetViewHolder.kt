/*
 * Banner page holder that loads the page's image URL into banner_image with Glide and shows
 * default_img until the image arrives. Position and page size do not change the result.
 */
package com.telriro.groupbuy.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telriro.groupbuy.R
import com.zhpan.bannerview.BaseViewHolder

class NetViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

    override fun bindData(data: String, position: Int, pageSize: Int) {
        val netImage = findView<ImageView>(R.id.banner_image)
        Glide.with(netImage)
                .load(data)
            .placeholder(R.mipmap.default_img)
                .into(netImage)
    }

}
