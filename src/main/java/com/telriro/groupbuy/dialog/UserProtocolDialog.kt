/*
 * Full-screen consent dialog for the user protocol. Accepting records true under "UserProtocol"
 * through SpUtils, closes the dialog and opens LoginAct. Declining finishes the hosting activity.
 * The protocol link opens a MaterialDialog with a title, message, icon and confirm and negative
 * buttons.
 */
package com.telriro.groupbuy.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.LoginAct
import com.telriro.groupbuy.base.BaseDialog
import com.telriro.groupbuy.util.SpUtils

class UserProtocolDialog(context: Context) : BaseDialog(context, R.style.Dialog_Fullscreen) {
    override fun centerViewId(): Int {
        return R.layout.dialog_user_protocol
    }

    override fun setPosition() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.user_protocol).setOnClickListener { v ->
            MaterialDialog(mContext).show {
                title(text = "Title")
                message(text = "嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻嘻寻寻寻")
                icon(R.mipmap.success)
                positiveButton(R.string.confirm) {

                }

                negativeButton(R.string.negative) {

                }
            }

        }
        findViewById<TextView>(R.id.secret_policy).setOnClickListener {

        }
        findViewById<TextView>(R.id.positive).setOnClickListener {
            // With ?. the write is skipped when getInstance() returns null, yet the dialog still
            // closes and the login screen still opens.
            SpUtils.getInstance()?.putBoolean("UserProtocol", true)
            dismiss()

            mContext.startActivity(Intent(mContext, LoginAct::class.java ))
        }
        // Declining casts the context to Activity, so this dialog must be built with an Activity
        // as its context, or the cast throws.
        findViewById<TextView>(R.id.negative).setOnClickListener { v -> (mContext as Activity).finish() }
    }
}
