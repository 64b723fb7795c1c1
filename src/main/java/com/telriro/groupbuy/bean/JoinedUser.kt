/*
 * Holds a single avatar string, with data-class equality and copy.
 */
package com.telriro.groupbuy.bean

data class JoinedUser(
        var avatar:String
)
