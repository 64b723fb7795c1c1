/*
 * Mutable data holder for one goods entry, including a nested list of JoinedUser records; as a
 * data class it compares, copies and prints by all its fields.
 */
package com.telriro.groupbuy.bean

/**
 * No field has a default, so every value must be given; price-like fields mix String and Double
 * types.
 */
data class GoodsBeanItem(
    var create_time: Int,
    var delivery_type: Int,
    var deposit: Double,
    var end_text: String,
    var end_time: String,
    var fare: Int, // 邮费
    var group_nums: Int,
    var id: Int,
    var image: String,
    var is_joined: Boolean,
    var joined: Int,//几人买了
    var selled: Int,//销量
    var joined_user: List<JoinedUser>,
    var name: String,
    var nums: Int,
    var online_price: String,
    var product_price: String,
    var reward: String,
    var share_text: String,
    var start_time: String,
    var status: Int,
    var thumb_image: String,
    var type: Int,
    var newuser_price: Double,
    var newuser_reward: Double
)
