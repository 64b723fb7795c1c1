/*
 * Holds a user's avatar, ids, nickname and status: the same properties as JoinedUser, minus its
 * success flag.
 */
package com.telriro.groupbuy.bean.GeneralDeatil

data class SuccessUser(var avatar: String,
                       var id: Int,
                       var nickname: String,
                       var status: Int,
                       var user_id: Int)
