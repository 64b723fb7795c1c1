/*
 * List adapter whose items are image addresses. Each row comes from the layout id given by the
 * caller and must contain a `circle_image` view, into which Glide loads the item.
 */
package com.telriro.groupbuy.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R

class CircleImageAdapter(layoutResId: Int):
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val imageView: ImageView = helper.getView(R.id.circle_image)
        Glide.with(context).load(item).into(imageView)
    }

}
