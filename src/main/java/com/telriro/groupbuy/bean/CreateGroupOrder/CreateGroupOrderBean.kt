/*
 * Holds what a group-buy order is created from: the chosen groups, the order details and the
 * payment type.
 */
package com.telriro.groupbuy.bean.CreateGroupOrder

data class CreateGroupOrderBean(
    val groups: List<Group>,
    val order_detail: OrderDetail,
    val pay_type: Int         //支付方式
)
