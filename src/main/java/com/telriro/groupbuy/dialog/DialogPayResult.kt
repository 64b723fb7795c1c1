/*
 * Fullscreen dialog reporting a payment result. Based on result, it loads a success or failure
 * image and colours the back button's stroke and text green or pink to match. However the dialog
 * is dismissed, the hosting activity finishes. On success, MainActivity is started first.
 */
package com.telriro.groupbuy.dialog

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.base.BaseDialog

class DialogPayResult(val activity: Activity, private val result: Boolean) :
    BaseDialog(activity, R.style.Dialog_Fullscreen) {
    override fun centerViewId(): Int {
        return R.layout.dialog_pay_result
    }

    override fun setPosition() {


    }

    override fun initView() {
        // Glide is tied to the activity, so the image load follows that activity's lifecycle.
        Glide.with(activity).load(if (result) R.mipmap.pay_success else R.mipmap.pay_failed)
            .into(findViewById<ImageView>(R.id.img))

        findViewById<QMUIRoundButton>(R.id.btn_back).apply {
            setStrokeColors(
                if (result) {
                    ContextCompat.getColorStateList(
                        activity,
                        R.color.green
                    )
                } else {
                    ContextCompat.getColorStateList(activity, R.color.pink)
                }
            )

            setTextColor(
                if (result) {
                    ContextCompat.getColorStateList(
                        activity,
                        R.color.green
                    )
                } else {
                    ContextCompat.getColorStateList(activity, R.color.pink)
                }
            )

            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Overriding dismiss makes every close path, the back button included, go through this branch
     * rather than only hiding the dialog.
     */
    override fun dismiss() {
        if (result) {
            super.dismiss()
            // MainActivity is launched before finish so the user lands there once this activity
            // closes.
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        } else {

            super.dismiss()
            activity.finish()
        }
    }
}
