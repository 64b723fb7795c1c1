package com.telriro.groupbuy.util

object NoDoubleClickUtils {
    private const val MIN_CLICK_INTERVAL = 500
    private var lastClickTime = 0L

    /** True for a click within MIN_CLICK_INTERVAL ms of the last one let through. */
    fun isDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return true
        lastClickTime = now
        return false
    }

    fun initLastClickTime() {
        lastClickTime = 0
    }
}
