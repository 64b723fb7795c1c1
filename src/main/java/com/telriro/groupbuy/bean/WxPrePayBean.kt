package com.telriro.groupbuy.bean

/**
 * The pre-pay order the WeChat SDK's PayReq is built from.
 */
data class WxPrePayBean(
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    var `package`: String,
    var noncestr: String,
    var timestamp: String,
    var sign: String
)
