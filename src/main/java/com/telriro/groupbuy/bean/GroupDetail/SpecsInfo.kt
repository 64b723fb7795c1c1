/*
 * Describes one spec by id, image and name, with both prices stored as strings.
 */
package com.telriro.groupbuy.bean.GroupDetail

data class SpecsInfo(
    var specs_id: Int,
    var specs_img: String,
    var specs_name: String,
    var specs_online_price: String,
    var specs_product_price: String
)
