/*
 * Holds an address with a name and mobile; all seven properties are non-null, mutable Strings,
 * compared together by equals.
 */
package com.telriro.groupbuy.bean.GeneralDeatil

data class SnapAddress(var city: String,
                       var country:String,
                       var detail:String,
                       var mobile:String,
                       var name: String,
                       var province:String,
                       var update_time:String)
