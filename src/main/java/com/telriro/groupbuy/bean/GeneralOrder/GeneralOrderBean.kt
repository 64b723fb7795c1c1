/*
 * Wraps a mutable list of Data entries in one data class, which supplies equals, hashCode and
 * copy.
 */
package com.telriro.groupbuy.bean.GeneralOrder

data class GeneralOrderBean(
    var data: List<Data>
)
