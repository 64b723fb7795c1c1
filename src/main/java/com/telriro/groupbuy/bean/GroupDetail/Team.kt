/*
 * Describes a team through avatar, nickname, integer counters, end_time, the is_joined flag, a
 * reward string and a list of JoinedUserX entries.
 */
package com.telriro.groupbuy.bean.GroupDetail

data class Team(
    var avatar: String,
    var end_time: Int,
    var id: Int,
    var is_joined: Int,
    var joined_user: List<JoinedUserX>,
    var nickname: String,
    var num: Int,
    var remainnum: Int,
    var reward: String
)
