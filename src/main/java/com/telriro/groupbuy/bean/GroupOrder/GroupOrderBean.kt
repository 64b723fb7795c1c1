/*
 * Mutable holder for a group order response, wrapping a list of Data entries.
 */
package com.telriro.groupbuy.bean.GroupOrder

data class GroupOrderBean(
    var data: List<Data>
)
