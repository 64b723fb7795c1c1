/*
 * Lists specification names as text chips and marks one of them selected by comparing each row's
 * adapter position with selectedPosition.
 */
package com.telriro.groupbuy.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GroupDetail.SpecsInfo1

class ItemChooseSpecificationAdapter(data: MutableList<SpecsInfo1>)
    : BaseQuickAdapter<SpecsInfo1, BaseViewHolder>(R.layout.item_just_textview,data) {

    /**
     * -1 means nothing is selected. Only convert applies this value, so rows show a change only
     * once they are bound again.
     */
    var  selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: SpecsInfo1) {
        holder.getView<TextView>(R.id.text).isSelected = selectedPosition == holder.adapterPosition
        holder.getView<TextView>(R.id.text).text = item.specs_name
    }

}
