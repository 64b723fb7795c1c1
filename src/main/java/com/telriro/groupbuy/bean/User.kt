/*
 * Holds one user's profile, codes and counters as read-only values; equals, hashCode and copy come
 * from the data class.
 */
package com.telriro.groupbuy.bean

/**
 * Fields declared Any, such as delete_time and mobile, accept a value of any non-null type.
 */
data class User(
        val avatar: String,
        val create_time: Int,
        val delete_time: Any,
        val discount_times: Int,
        val extend: Any,
        val id: Int,
        val isdstribution: Int,
        val isgetcoupon: Int,
        val isnew: Int,
        val login_times: Int,
        val mobile: Any,
        val my_code: String,
        val nickname: String,
        val openid: String,
        val pid: Int,
        val qkd_id: Any,
        val recommend_code: String,
        val rule_view: Int,
        val show_add_times: Int,
        val unionid: String,
        val update_time: Int
)
