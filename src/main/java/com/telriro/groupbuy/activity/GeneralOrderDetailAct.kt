/*
 * Shows one order's details. A fixed QR image loads, and the order is fetched by the "id" extra
 * with the token header. On success its time, number, address, goods, payment and shipping fields
 * are written into the views. The order state shown comes from the launching intent's
 * "order_state" extra, not from the fetched order.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GeneralDeatil.GeneralDetailBean
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_general_order_detail.*

class GeneralOrderDetailAct :BaseAct(){
    // Assigned only in the success callback, so reading it before a response arrives throws.
    lateinit var generalDetailBean:GeneralDetailBean

    override fun initData() {
        // This image loads on its own, apart from the order request.
        Glide.with(this).load("https://shop.example/static/images/qcode.png").into(iv_qcode)
        getData()
        back.setOnClickListener {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    private fun getData(){
        // A missing "id" extra puts 0 into the request path.
        OkGo.get<GeneralDetailBean>("https://shop.example/api/v1/order/"+intent.getIntExtra("id",0).toString())
            .headers("token",TokenUtils.getToken())
            .execute(object : JsonCallback<GeneralDetailBean>(){
                override fun onSuccess(response: Response<GeneralDetailBean>?) {
                    // A screen left before the answer has nothing left to show it on.
                    if (isDestroyed) return
                    generalDetailBean = response!!.body()
                    tv_add_time.text = generalDetailBean.create_time
                    tv_order_no.text = generalDetailBean.order_no
                    user_name.text = generalDetailBean.snap_address.name
                    user_telephone.text = generalDetailBean.snap_address.mobile
                    // The four address parts are joined with single spaces and newlines are
                    // removed, e.g. "A", "B", "C" and "D\nE" give "A B C DE".
                    user_address.text = ("${generalDetailBean.snap_address.province} " +
                            "${generalDetailBean.snap_address.city} " +
                            "${generalDetailBean.snap_address.country} " +
                            "${generalDetailBean.snap_address.detail}").replace(
                                "\n",
                                ""
                            )
                    Glide.with(mActivity!!).load(generalDetailBean.image).into(goods_image)
                    goods_name.text = generalDetailBean.name
                    // Each value is shown after a fixed label; pay gets a yuan sign.
                    goods_num.text = "数量: ${generalDetailBean.goods_num}"
                    pay_money.text = "已付款: ¥${generalDetailBean.pay}"
                    // The state text is passed in by the screen that opened this one.
                    order_state.text = "订单状态: ${intent.getStringExtra("order_state")}"
                    logistics_name.text = "快递公司: ${generalDetailBean.express}"
                    logistics_order_no.text = "运单号: ${generalDetailBean.express_code}"
                }
            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_general_order_detail
    }
}
