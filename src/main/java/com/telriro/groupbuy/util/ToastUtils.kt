/*
 * Short and long toasts; a null context shows nothing. showTostCentent is the short one, placed at
 * the centre of the screen.
 */
package com.telriro.groupbuy.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    fun showTostCentent(context: Context?, msg: String?) {
        val toast = Toast.makeText(context ?: return, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showShortToast(context: Context?, msg: String?) {
        Toast.makeText(context ?: return, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(context: Context?, msg: String?) {
        Toast.makeText(context ?: return, msg, Toast.LENGTH_LONG).show()
    }
}
