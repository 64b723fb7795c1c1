/*
 * Mutable data holder whose isExpand starts as false unless the caller supplies it.
 */
package com.telriro.groupbuy.bean

data class GoodsClassBeanItem(
    var id: Int,
    var index2: List<Index2>,
    var pid: Int,
    var sort: Int,
    var status: Int,
    var title: String,
    var isExpand: Boolean = false
)
