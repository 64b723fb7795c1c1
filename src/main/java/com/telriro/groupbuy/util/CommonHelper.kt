package com.telriro.groupbuy.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.math.BigDecimal

object CommonHelper {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The number without trailing zeros: 5.0 gives "5", 9.90 gives "9.9". */
    fun getPrettyNumber(number: Double): String = BigDecimal.valueOf(number).stripTrailingZeros().toPlainString()

    /** The same for a number given as text; text that is not a number comes back as it is. */
    fun getPrettyNumber(number: String?): String =
        number?.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: number.orEmpty()

    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows the soft keyboard when it is hidden and hides it when it is shown. */
    fun changeKeyboardState() {
        (appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
