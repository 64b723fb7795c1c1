/*
 * Binds each favorite-goods record to an `item_favorite_goods` row. The row shows the name,
 * `product_price` as the current price and `online_price` as a struck-through old price, and loads
 * the image through `ImageLoaderManager` using the adapter's context. `LoadMoreModule` lets the
 * host screen append further pages.
 */
package com.telriro.groupbuy.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.FavoriteGoodsBeanItem
import com.telriro.groupbuy.util.ImageLoaderManager

class FavoriteGoodsAdapter : BaseQuickAdapter<FavoriteGoodsBeanItem,BaseViewHolder>(R.layout.item_favorite_goods),LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: FavoriteGoodsBeanItem) {
        helper.setText(R.id.tv_pro_name, item.name)
        helper.setText(R.id.tv_now_price, "¥${item.product_price}")
        val tv_old_price = helper.getView<TextView>(R.id.tv_old_price)
        tv_old_price.text = "¥${item.online_price}"
        // Assigning the flags on every bind keeps recycled rows consistent: strike-through plus
        // anti-aliasing, nothing else.
        tv_old_price.paintFlags  =  Paint.STRIKE_THRU_TEXT_FLAG  or Paint.ANTI_ALIAS_FLAG //中划线


        val iv_pro = helper.getView<ImageView>(R.id.iv_pro)
        ImageLoaderManager.LoadImage(context, item.image, iv_pro)
    }

}
