/*
 * Mutable record of one joined user: avatar, ids, nickname, status and success flag.
 */
package com.telriro.groupbuy.bean.GroupOrder

data class JoinedUserX(
    var avatar: String,
    var id: Int,
    var nickname: String,
    var status: Int,
    var success: Boolean,
    var user_id: Int
)
