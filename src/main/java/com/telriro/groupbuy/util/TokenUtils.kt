package com.telriro.groupbuy.util

object TokenUtils {
    /** The token stored at login or registration, or "" when there is none. */
    fun getToken(): String? = SpUtils.getInstance()?.getString("token", "")
}
