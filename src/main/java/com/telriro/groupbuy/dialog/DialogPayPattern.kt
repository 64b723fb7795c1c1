/*
 * Abstract fullscreen dialog with two payment buttons whose clicks call the subclass's wxPay and
 * qkdPay directly. The qkd button label embeds qkdScale followed by a percent sign.
 */
package com.telriro.groupbuy.dialog

import android.content.Context
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseDialog

abstract class DialogPayPattern(context: Context, val qkdScale: Double) :
    BaseDialog(context, R.style.Dialog_Fullscreen) {
    override fun centerViewId(): Int {
        return R.layout.dialog_choose_pay_pattern
    }

    override fun setPosition() {

    }

    override fun initView() {
        // qkdScale is inserted as a Double, so a value of 30 displays as "30.0%".
        findViewById<QMUIRoundButton>(R.id.bt_qkd_pay).text = "趣看点支付 ( 可支付比例${qkdScale}% ) "
        findViewById<QMUIRoundButton>(R.id.bt_wx_pay).setOnClickListener {
            wxPay()
        }

        findViewById<QMUIRoundButton>(R.id.bt_qkd_pay).setOnClickListener {
            qkdPay()
        }
    }

    abstract fun qkdPay()

    abstract fun wxPay()
}
