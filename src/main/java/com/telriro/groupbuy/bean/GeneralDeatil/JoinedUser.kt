/*
 * Holds a user's avatar, ids, nickname, status and success flag; the data class's equals compares
 * all six properties.
 */
package com.telriro.groupbuy.bean.GeneralDeatil

data class JoinedUser(var avatar: String,
                      var id:Int,
                      var nickname:String,
                      var status:Int,
                      var success:Boolean,
                      var user_id:Int)
