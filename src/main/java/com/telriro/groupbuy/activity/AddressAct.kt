/*
 * Displays the user's saved address, fetched from the address endpoint, and opens EditAddressAct
 * to change it. The fetch runs from initData and again on every onResume, so returning from the
 * edit screen reloads the shown address.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GeneralDeatil.SnapAddress
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_address.*

class AddressAct : BaseAct() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_address
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        getAddress()
        goto_edit_address.setOnClickListener { startActivity(Intent(mActivity, EditAddressAct::class.java)) }
    }

    private fun getAddress() {
        OkGo.get<SnapAddress>("https://api.groupbuy.example/api/v1/address")
            .headers("token", TokenUtils.getToken())
            .execute(object : JsonCallback<SnapAddress>() {
                override fun onSuccess(response: Response<SnapAddress>?) {
                    // The body may be null; the safe calls then put null into the text views.
                    val data = response?.body()
                    user_name.text = data?.name
                    user_telephone.text = data?.mobile
                    // Missing parts appear as "null" in the template; newlines are stripped so the
                    // joined address stays on one line.
                    user_address.text = ("${data?.province} ${data?.city} ${data?.country} ${data?.detail}").replace(
                        "\n",
                        ""
                    )
                }
            })
    }

    override fun onResume() {
        super.onResume()
        getAddress()
    }
}
