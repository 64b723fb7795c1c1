/*
 * Goods rows for a category listing, with a load-more footer. Each row shows the item's image
 * through Glide, its name and two prices with a currency sign, the second price struck through.
 */
package com.telriro.groupbuy.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GoodsBeanItem

class ClassGoodsAdapter : BaseQuickAdapter<GoodsBeanItem,BaseViewHolder>(R.layout.item_class_goods),LoadMoreModule{
    override fun convert(helper: BaseViewHolder, item: GoodsBeanItem) {
        val ivGoodsImage = helper.getView<ImageView>(R.id.iv_goods_image)
        Glide.with(context).load(item.image).into(ivGoodsImage)
        helper.setText(R.id.tv_goods_title, item.name)
        helper.setText(R.id.tv_goods_online_price, "¥${item.product_price}")
        helper.setText(R.id.tv_goods_product_price, "¥${item.online_price}")
        // The flags are assigned rather than added, so every bind sets exactly strike-through plus
        // anti-aliasing, including on recycled rows.
        helper.getView<TextView>(R.id.tv_goods_product_price).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG  or Paint.ANTI_ALIAS_FLAG //中划线
    }

}
