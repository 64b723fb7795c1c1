/*
 * Holds one order record as a single mutable value object whose 45 fields are all set through the
 * constructor and carry no logic of their own.
 */
package com.telriro.groupbuy.bean.GeneralOrder

/**
 * Being a data class, equality, hashCode, toString and copy use all 45 fields. Only close_reason
 * and close_time accept null. Amounts come in mixed types: allpay_money is a Double, while
 * total_price, remain_money and similar fields are Strings that callers must parse before doing
 * arithmetic.
 */
data class Data(
    var allpay_money: Double,
    var auto_time: Int,
    var close_reason: Any?,
    var close_time: Any?,
    var create_time: String,
    var delivery_type: Int,
    var express: String,
    var express_code: String,
    var fare: Int,
    var from_order: Int,
    var goods_num: Int,
    var group_id: Int,
    var id: Int,
    var image: String,
    var is_exchange: Int,
    var is_payall: Int,
    var is_view: Boolean,
    var name: String,
    var online_price: String,
    var order_no: String,
    var order_type: Int,
    var other_money: String,
    var pay: String,
    var pay_time: Int,
    var pay_type: Int,
    var prepay_id: String,
    var processing: Int,
    var receive_msg: Int,
    var receive_time: Int,
    var refund: String,
    var remain_money: String,
    var remain_time: Int,
    var reward: String,
    var sendmsg1: Int,
    var sendmsg2: Int,
    var sendmsg3: Int,
    var share_text: String,
    var snap_address: String,
    var specs_name: String,
    var status: Int,
    var team_id: Int,
    var total_price: String,
    var transaction_id: String,
    var update_time: String,
    var user_id: Int
)
