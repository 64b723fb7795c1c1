/*
 * Binds each account-detail record to an `item_account_detail` row, showing description, amount,
 * creation time and the current balance. `LoadMoreModule` gives the host screen a footer for
 * appending further pages.
 */
package com.telriro.groupbuy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.AccountDetail.AccountDetailBeanItem

class AccountDetailAdapter :BaseQuickAdapter<AccountDetailBeanItem,BaseViewHolder>(R.layout.item_account_detail) , LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AccountDetailBeanItem) {
        holder.setText(R.id.tv_des, item.description)
        holder.setText(R.id.tv_amount_detail, item.amount)
        holder.setText(R.id.tv_create_time, item.create_time)
        // The current balance is shown after a fixed text label.
        holder.setText(R.id.tv_current, "余额 ${item.current}")
    }

}
