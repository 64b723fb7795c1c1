/*
 * Fullscreen dialog that shows a remote image. Tapping the image posts a coupon request carrying
 * the stored token in the "token" header. On a successful response it toasts the JSON "msg" field
 * and dismisses. The close icon and the cl_bg background both dismiss without making a request.
 */
package com.telriro.groupbuy.dialog

import android.content.Context
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseDialog
import com.telriro.groupbuy.util.ToastUtils
import com.telriro.groupbuy.util.TokenUtils
import org.json.JSONObject

class DialogNewUser(context: Context) : BaseDialog(context, R.style.Dialog_Fullscreen) {
    override fun centerViewId(): Int {
        return R.layout.dialog_new_user
    }

    override fun setPosition() {

    }

    override fun initView() {
        Glide.with(context).load("https://api.shop.example/static/images/qt1.png").into(findViewById(R.id.img))
        findViewById<ImageView>(R.id.img).setOnClickListener {
            // Only onSuccess is overridden, so when the request fails the dialog stays open and
            // shows nothing.
            OkGo.post<String>("https://api.shop.example/api/v1/groupbuy/getCoupon").headers("token", TokenUtils.getToken())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // optString yields an empty string when "msg" is missing; a body that is
                        // not JSON makes the JSONObject constructor throw.
                        ToastUtils.showTostCentent(context, JSONObject(response!!.body()).optString("msg"))
                        dismiss()
                    }
                })
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        findViewById<ConstraintLayout>(R.id.cl_bg).setOnClickListener {
            dismiss()
        }
    }
}
