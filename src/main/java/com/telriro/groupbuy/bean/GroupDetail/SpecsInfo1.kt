/*
 * Keeps only a spec's integer id and name, with no image or prices.
 */
package com.telriro.groupbuy.bean.GroupDetail

data class SpecsInfo1(
    var specs_id: Int,
    var specs_name: String
)
