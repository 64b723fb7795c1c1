/*
 * Carries five payment-signing strings; backticks let the keyword `package` name a field.
 */
package com.telriro.groupbuy.bean

data class PrePayBean(
        var nonceStr:String,
        var `package`:String,
        var paySign:String,
        var signType:String,
        var timeStamp:String
)
