/*
 * Fullscreen dialog that puts the given text in its detail view and offers three actions. Close
 * and confirm only dismiss it. Invite opens a share dialog built with the stored id, then
 * dismisses this one.
 */
package com.telriro.groupbuy.dialog

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseDialog

class DialogFreeGroup(context: Context, val data: String, val id: Int) :
    BaseDialog(context, R.style.Dialog_Fullscreen) {

    override fun centerViewId(): Int {
        return R.layout.dialog_free_group
    }

    override fun setPosition() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_detail).text = data

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        findViewById<QMUIRoundButton>(R.id.bt_confirm).setOnClickListener {
            dismiss()
        }

        findViewById<QMUIRoundButton>(R.id.bt_invite).setOnClickListener {
            // Closing the share dialog also finishes the hosting activity
            val dialogShare = object : DialogShare(mContext, id) {
                override fun dismiss() {
                    super.dismiss()
                    (mContext as Activity).finish()
                }
            }
            dialogShare.show()
            // This dialog closes straight after the share dialog appears, so the activity stays
            // open until the share dialog itself is dismissed.
            dismiss()
        }
    }
}
