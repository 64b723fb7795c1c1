/*
 * Holds one record with parent id, sort order, status and title.
 */
package com.telriro.groupbuy.bean

data class Index2(
        var id:Int,
        var pid:Int,
        var sort:Int,
        var status:Int,
        var title:String
)
