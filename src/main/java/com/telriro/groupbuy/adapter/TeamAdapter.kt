package com.telriro.groupbuy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GroupDetail.Team
import com.telriro.groupbuy.util.ImageLoaderManager

/**
 * The open teams of a goods: leader, how many it still needs, and a join button (tv_join).
 */
class TeamAdapter : BaseQuickAdapter<Team, BaseViewHolder>(R.layout.item_team) {
    override fun convert(holder: BaseViewHolder, item: Team) {
        ImageLoaderManager.LoadImage(context, item.avatar, holder.getView(R.id.iv_avatar))
        holder.setText(R.id.tv_nickname, item.nickname)
        holder.setText(R.id.tv_remain, "还差${item.remainnum}人")
    }
}
