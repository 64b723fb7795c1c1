/*
 * Order details for a group order. Every field is a String except usecoupon, which is an Int, and
 * nothing here parses or checks them.
 */
package com.telriro.groupbuy.bean.CreateGroupOrder

data class OrderDetail(
    val account: String,
    val deposit: String,
    val from_order: String,
    val goods_num: String,
    val groupid: String,
    val isnewuser: String,
    val member_num: String,
    val ordertype: String,
    val paytype: String,
    val qkd_scale: String,
    val specs_id: String,
    val usecoupon: Int
)
