/*
 * Shows a mixed product feed in which each item's type picks its row. Types 0 and 2 share the
 * product card layout, and type 1 uses the banner layout. The init block registers the delegate
 * and its layouts before any binding, and convert branches on the same type to fill the matching
 * views. Price and reward switch to the new-user values only when Config.isNewUser() returns true
 * and that value is positive.
 */
package com.telriro.groupbuy.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.ImageLoaderManager
import unnamed.Config

class GoodsListAdapter : BaseDelegateMultiAdapter<GoodsBeanItem, BaseViewHolder>(), LoadMoreModule {
    init {
        // The delegate reads type straight from the item, so each item's type must match one of
        // the layouts added below.
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<GoodsBeanItem>() {
            override fun getItemType(data: List<GoodsBeanItem>, position: Int): Int {
                return data[position].type
            }
        })
        getMultiTypeDelegate()
            ?.addItemType(0, R.layout.item_group_list)
            ?.addItemType(2, R.layout.item_group_list)
            ?.addItemType(1, R.layout.item_group_list_banner)
    }

    override fun convert(helper: BaseViewHolder, item: GoodsBeanItem) {
        when (item.type) {
            0, 2 -> {
                // Card holders are marked not recyclable, so they are not reused for other
                // positions once they scroll away.
                helper.setIsRecyclable(false)
                helper.setText(R.id.tv_pro_name, "         "+item.name)
                // Example: a new user with newuser_price 9.9 sees 9.9, but with newuser_price 0
                // the product_price is shown. The reward below follows the same rule with
                // newuser_reward and deposit.
                if(Config.isNewUser() && item.newuser_price>0){
                    helper.setText(R.id.tv_now_price, CommonHelper.getPrettyNumber(item.newuser_price).toString())
                }else{
                    helper.setText(R.id.tv_now_price, CommonHelper.getPrettyNumber(item.product_price).toString())
                }
                if(Config.isNewUser() && item.newuser_reward>0){
                    helper.setText(R.id.tv_reward, "最高得"+ CommonHelper.getPrettyNumber(item.newuser_reward)+"元")
                }else{
                    helper.setText(R.id.tv_reward, "最高得"+ CommonHelper.getPrettyNumber(item.deposit)+"元")
                }
                helper.getView<TextView>(R.id.tv_old_price).run {
                    text = "原价:¥" + CommonHelper.getPrettyNumber(item.online_price)
                    paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                }
                helper.setText(R.id.tv_reward_user_num, ""+item.joined)
                helper.setText(R.id.tv_buy_user_num, ""+item.selled)
                var ivPro = helper.getView<ImageView>(R.id.iv_pro)
                ImageLoaderManager.LoadImage(context,item.image,ivPro)
            }
            1 -> {
                var banner = helper.getView<ImageView>(R.id.iv_banner)
                ImageLoaderManager.LoadImage(context,item.image,banner)
            }
        }
    }
}
