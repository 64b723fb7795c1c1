/*
 * Binds a group-buy order row and fills three texts from the same order fields: the state label,
 * the action button text and a status description. Each of the three first splits on is_view. When
 * it is true, the status, delivery, payment and after-sale fields pick the text. When it is false,
 * only the status value does. Every path sets all three views, so a reused row never keeps text
 * from its last order.
 */
package com.telriro.groupbuy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GroupOrder.Data

class GroupOrderAdapter() : BaseQuickAdapter<Data, BaseViewHolder>(R.layout.item_group_order),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Data) {
        Glide.with(context)
            .load(item.image)
            .into(holder.getView(R.id.iv_goods))
        holder.setText(R.id.tv_order_num,"订单编号:" + item.order_no)
        holder.setText(R.id.tv_goods_price,"¥" + item.allpay_money)
        // Shows progress as join_num over total_num, so 3 joined of 5 gives 3/5.
        holder.setText(R.id.tv_join_num, item.join_num.toString() + "/" + item.total_num)
        holder.setText(R.id.tv_name, item.name)
        if(item.is_view) {
            // A recycled row showed another order before, so every status sets the label.
            when (item.status) {
                1 -> holder.setText(R.id.tv_order_state, "正在拼团")
                2, 4 -> holder.setText(R.id.tv_order_state, "拼不到")
                3, 5 -> holder.setText(R.id.tv_order_state, "拼团成功")
                6, 7 -> holder.setText(R.id.tv_order_state, "已关闭")
                else -> holder.setText(R.id.tv_order_state, "")
            }
        }else {
            // Without is_view the label only tells status 1 apart from the rest. For example,
            // status 5 shows the ended label rather than the success label.
            if(item.status != 1)
                holder.setText(R.id.tv_order_state, "拼团结束")
            else
                holder.setText(R.id.tv_order_state, "正在拼团")
        }

        // Branches are tried in order. Status 3 with a null express_code and is_payall 0 gets the
        // pay-difference button whatever the delivery_type. Status 3 with delivery_type 2 and
        // is_payall 1 gets the verify button. Any other status 3 or 5 order gets the details
        // button. Everything else, including statuses 1, 2, 4, 6 and 7, gets the keep-grouping
        // button.
        if(item.is_view) {
            if (item.express_code == null && item.status == 3 && item.is_payall == 0){
                holder.setText(R.id.tv_group_again, "补差价")
            }else if(item.delivery_type==2&&item.status == 3 && item.is_payall == 1) {
                holder.setText(R.id.tv_group_again, "核销订单")
            }else if(item.status == 3 || item.status == 5) {
                holder.setText(R.id.tv_group_again, "订单详情")
            }else{
                holder.setText(R.id.tv_group_again, "继续拼团")
            }
        }else if(item.status != 1)
            holder.setText(R.id.tv_group_again, "查看结果")
        else
            holder.setText(R.id.tv_group_again, "邀请好友")

        if(item.is_view) {
            // A when takes the first true branch. Status 3 with is_payall 1 and a null
            // express_code only reaches the last branch. Status 1 matches nothing, and neither
            // does status 3 with an express_code or status 2 with another delivery_type, so
            // tv_order_des is cleared.
            when{
                item.express_code == null && item.status == 3 && item.is_payall == 0->{
                    holder.setText(R.id.tv_order_des, "订单状态:待补差价")
                }
                item.status == 2 && item.express_code == null &&item.delivery_type == 2 -> {
                    holder.setText(R.id.tv_order_des, "订单状态:待自提")
                }
                item.status == 2 && item.express_code == null && item.delivery_type == 1 -> {
                    holder.setText(R.id.tv_order_des, "订单状态:待发货")
                }
                item.status == 2 && item.express_code != null -> {
                    holder.setText(R.id.tv_order_des, "订单状态:已发货")
                }
                // Status 4 matches before any express or is_exchange check, so its text ignores
                // those fields.
                item.status == 4 -> {
                    holder.setText(R.id.tv_order_des, "拼中买家状态：已收货")
                }
                // Status 5 splits on is_exchange 0 through 7. Any other is_exchange value passes
                // the closed check and the last branch, which clears the text.
                item.status == 5 && item.is_exchange == 0 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：已收货")
                }
                item.status == 5 && item.is_exchange == 1 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：已申请售后")
                }
                item.status == 5 && item.is_exchange == 2 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：申请售后待邮寄")
                }
                item.status == 5 && item.is_exchange == 3 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：申请售后已邮寄")
                }
                item.status == 5 && item.is_exchange == 4 -> {
                    holder.setText(R.id.tv_order_des,  "订单状态：申请售后已发货")
                }
                item.status == 5 && item.is_exchange == 5 -> {
                    holder.setText(R.id.tv_order_des,  "订单状态：申请售后已完成")
                }
                item.status == 5 && item.is_exchange == 6 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：已完成")
                }
                item.status == 5 && item.is_exchange == 7 -> {
                    holder.setText(R.id.tv_order_des, "订单状态：申请售后未通过")
                }
                6<= item.status && 7 >= item.status -> {
                    holder.setText(R.id.tv_order_des,  "订单状态：已关闭")
                }
                item.express_code == null && item.status == 3 && item.is_payall == 1 -> {
                    holder.setText(R.id.tv_order_des,  "补差价截止：")
                }
                else -> holder.setText(R.id.tv_order_des, "")
            }
        }else if(item.status > 1) {
            holder.setText(R.id.tv_order_des, "拼团状态：已结束")
        } else {
            holder.setText(R.id.tv_order_des, "")
        }
    }
}
