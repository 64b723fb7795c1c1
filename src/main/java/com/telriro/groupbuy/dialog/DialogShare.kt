/*
 * Full-screen dialog that fetches and shows a share poster for the item whose id it was built
 * with. Tapping the poster button sends a GET carrying that id as "id" and a "token" header from
 * TokenUtils, reads the "url" field from the JSON body and opens that image in an ImageZoom
 * viewer. The cancel button only dismisses the dialog.
 */
package com.telriro.groupbuy.dialog

import android.content.Context
import android.widget.TextView
import com.liji.imagezoom.util.ImageZoom
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseDialog
import com.telriro.groupbuy.util.TokenUtils
import org.json.JSONObject

/**
 * The id is held for the dialog's lifetime, so each tap on the poster button asks for the same
 * item's poster again.
 */
open class DialogShare(context: Context,  val id:Int) : BaseDialog(context, R.style.Dialog_Fullscreen) {
    override fun centerViewId(): Int {
        return R.layout.dialog_share
    }


    override fun initView() {
        findViewById<TextView>(R.id.create_poster).setOnClickListener {

            // Requests the poster image for this item and shows it zoomable
            OkGo.get<String>("https://api.groupbuy.example/api/v1/share/newCreateQcodeImage2")
                .headers("token",TokenUtils.getToken())
                .params("id",id)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The body must parse as a JSON object, or the JSONObject constructor
                        // throws inside this callback.
                        val imgUrl = JSONObject(response!!.body()).optString("url")
                        ImageZoom.show(mContext, imgUrl)


                    }
                })
        }
        findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.share_to_wx).setOnClickListener {

        }

    }

    override fun setPosition() {

    }
}
