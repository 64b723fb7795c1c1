/*
 * Pairs an avatar string with a nickname; both fields are mutable and non-null.
 */
package com.telriro.groupbuy.bean.GroupDetail

data class JoinedUser(
    var avatar: String,
    var nickname: String
)
