package com.telriro.groupbuy.bean.AccountDetail

/**
 * One account entry: what it was, the amount, when, and the balance after it.
 */
data class AccountDetailBeanItem(
    var description: String,
    var amount: String,
    var create_time: String,
    var current: String
)
