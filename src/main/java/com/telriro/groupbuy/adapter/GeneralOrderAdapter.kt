/*
 * Binds a general order row with its goods image from Glide, the order number, total price, goods
 * count and name, and one status label worked out from status, express, delivery_type and
 * is_exchange. It is a single-layout adapter that also carries the load-more module.
 */
package com.telriro.groupbuy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GeneralOrder.Data

class GeneralOrderAdapter : BaseQuickAdapter<Data,BaseViewHolder>(R.layout.item_general_order),LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Data) {
        Glide.with(context)
            .load(item.image)
            .into(holder.getView(R.id.iv_goods))
        holder.setText(R.id.tv_order_num,"订单编号:" + item.order_no)
        holder.setText(R.id.tv_goods_price,"¥" + item.total_price)
        holder.setText(R.id.tv_goods_num, item.goods_num.toString())
        holder.setText(R.id.tv_name, item.name)
        // Checks run top to bottom. Status 1 or 3 with an empty express and delivery_type 2 gets
        // the pickup label. An empty express with any other delivery_type, or an express set with
        // delivery_type 1, gets the shipping label. Status 5 with is_exchange 0 and with 6 share
        // one label. Any other mix, such as status 3 with express set and delivery_type 2, gives
        // an empty label.
        val state = if ((item.status == 1 || item.status == 3) && item.express == "" && item.delivery_type == 2) "待自提"
        else if((item.status == 1 || item.status == 3) && item.express != ""&& item.delivery_type == 1) "待发货"
        else if((item.status == 1 || item.status == 3) && item.express == "") "待发货"
        else  if(item.status == 5 && item.is_exchange == 0) "已完成"
        else if(item.status == 5 && item.is_exchange == 1) "申请售后中"
        else if(item.status == 5 && item.is_exchange == 2) "售后待邮寄"
        else if(item.status == 5 && item.is_exchange == 3) "售后已邮寄"
        else if(item.status == 5 && item.is_exchange == 4) "售后已发货"
        else if(item.status == 5 && item.is_exchange == 5) "售后已完成"
        else if(item.status == 5 && item.is_exchange == 6) "已完成"
        else if(item.status == 5 && item.is_exchange == 7) "申请售后未通过"
        else ""
        holder.setText(R.id.tv_order_state, state)
    }
}
