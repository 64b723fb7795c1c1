/*
 * Adds integer id, status and user_id fields to the avatar and nickname pair.
 */
package com.telriro.groupbuy.bean.GroupDetail

data class JoinedUserX(
    var avatar: String,
    var id: Int,
    var nickname: String,
    var status: Int,
    var user_id: Int
)
