/*
 * Binds a quality-goods row with the item's name, its deposit and online price formatted by
 * CommonHelper.getPrettyNumber, and its image loaded by Glide into iv_goods. Unlike the order and
 * goods list adapters, it does not add the load-more module.
 */
package com.telriro.groupbuy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.CommonHelper

class QualityGoodsAdapter : BaseQuickAdapter<GoodsBeanItem,BaseViewHolder>(R.layout.item_quality_goods) {
    override fun convert(holder: BaseViewHolder, item: GoodsBeanItem) {
        holder.setText(R.id.tv_goods_name,item.name)
        holder.setText(R.id.deposit,CommonHelper.getPrettyNumber(item.deposit).toString())
        holder.setText(R.id.online_price,CommonHelper.getPrettyNumber(item.online_price).toString())
        Glide.with(context)
            .load(item.image)
            .into(holder.getView(R.id.iv_goods))
    }

}
