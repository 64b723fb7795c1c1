/*
 * Banner pager adapter over string items. Each page inflates the layout id given to the
 * constructor, wraps it in a `NetViewHolder`, and passes that holder the item, its position and
 * the page count.
 */
package com.telriro.groupbuy.adapter

import android.view.View
import android.view.ViewGroup

import com.zhpan.bannerview.BaseBannerAdapter

class BannerAdapter(val itemRes: Int) :
    BaseBannerAdapter<String, NetViewHolder>() {

    override fun onBind(holder: NetViewHolder, data: String?, position: Int, pageSize: Int) {
        // Items must be non-null; the assertion fails on a null entry.
        holder.bindData(data!!, position, pageSize)
    }

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): NetViewHolder {
        return NetViewHolder(itemView)
    }

    override fun getLayoutId(viewType: Int): Int {
        return itemRes
    }
}
