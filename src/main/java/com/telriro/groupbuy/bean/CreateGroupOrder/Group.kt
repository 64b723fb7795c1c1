/*
 * One line of a group order: how many to buy and in which group.
 */
package com.telriro.groupbuy.bean.CreateGroupOrder

data class Group(
    val count: Int,    //购买数量
    val group_id: Int  //拼团id
)
