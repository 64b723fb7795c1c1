/*
 * One favourited goods: id, picture, name and two prices as text.
 */
package com.telriro.groupbuy.bean

data class FavoriteGoodsBeanItem(
    var id: Int,
    var image: String,
    var name: String,
    var online_price: String,
    var product_price: String
)
