package com.telriro.groupbuy.bean

/**
 * isdstribution 1 marks a distributor, who may open a group as its leader. sum is the total
 * earned and amount what can be withdrawn.
 */
data class AccountBean(
    var isdstribution: Int,
    var sum: String,
    var amount: String
)
