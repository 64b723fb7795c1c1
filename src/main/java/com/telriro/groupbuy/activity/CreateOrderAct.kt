/*
 * Runs the order screen of a group purchase. On start it fires four independent requests: goods
 * detail, delivery address, account and a payment flag. The goods detail response sets payAmount
 * and deposit from the purchase type, then asks for the coupon balance and enables the pay button.
 * Paying builds an order JSON, posts it, requests a prepay for the returned order id and hands
 * that to the WeChat SDK. Once a prepay has answered, orderId is set, and every later onResume
 * queries the order status and shows the result dialog.
 */
package com.telriro.groupbuy.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.AccountBean
import com.telriro.groupbuy.bean.CreateGroupOrder.CreateGroupOrderBean
import com.telriro.groupbuy.bean.CreateGroupOrder.Group
import com.telriro.groupbuy.bean.CreateGroupOrder.OrderDetail
import com.telriro.groupbuy.bean.GeneralDeatil.SnapAddress
import com.telriro.groupbuy.bean.GroupDetail.GroupDetailBean
import com.telriro.groupbuy.bean.WxPrePayBean
import com.telriro.groupbuy.dialog.DialogFreeGroup
import com.telriro.groupbuy.dialog.DialogPayPattern
import com.telriro.groupbuy.dialog.DialogPayResult
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.PayResult
import com.telriro.groupbuy.util.ToastUtils
import com.telriro.groupbuy.util.TokenUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import unnamed.Config
import java.util.Locale

private const val host = "https://api.groupbuy.example"

class CreateOrderAct : BaseAct() {
    /**
     * Stays empty until prePay succeeds; onResume polls the order status only when this is
     * non-empty.
     */
    var orderId = ""
    /**
     * Quantity from the "goods_num" extra, default 1. Only the "单独购买" price multiplies by it.
     */
    var goodsNum = 1
    /**
     * Assigned only in getGoodsDetail. Code reached before that response must check isInitialized,
     * as the leader button does.
     */
    lateinit var groupDetailBean: GroupDetailBean
    /**
     * Turns true only when the getqkdpay body is exactly "1". Any other body, or a failed request,
     * leaves qkdPay blocked.
     */
    var enableQkdPay = false
    override fun getLayoutResource(): Int {
        return R.layout.activity_create_order
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // The four requests below answer asynchronously and in any order. getCoupon is not started
        // here but from getGoodsDetail, so it compares against a computed payAmount.
        goodsNum = intent.getIntExtra("goods_num", 1)
        payFull = intent.getBooleanExtra("payFull", false)
        getGoodsDetail(intent.getIntExtra("id", 0))
        getAddress()
        getAccount(TokenUtils.getToken())
        getQkdPay()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    private fun getQkdPay() {
        // No onError override is given, so on failure the flag keeps its false default.
        OkGo.get<String>("$host/api/v1/getqkdpay").headers("token", TokenUtils.getToken()).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                enableQkdPay = response?.body() == "1"
            }
        })
    }


    /**
     * Deposit sent with each order. Set only by the goods detail response, so it stays 0.0 for an
     * unrecognised "type" extra.
     */
    var deposit = 0.0
    /**
     * Total before any coupon, set by the goods detail response. The coupon logic and every order
     * builder subtract userCoupon from it.
     */
    var payAmount: Double = 0.0
    /**
     * Runs PayTask.payV2 on a new thread. The result map goes back to the main thread through
     * mHandler in a Message with what 200.
     */
    fun Alipay(params: Map<String, String>) {
        val orderInfo: String = getSign(params)
        val runnable = Runnable {
            val alipay = PayTask(mActivity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 200
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }

    private fun getSign(params: Map<String, String>): String {
        return ""
    }

    /**
     * Handler() binds to the Looper of the thread that builds the activity, so handleMessage runs
     * on the UI thread and may show toasts. Messages with any what other than 200 are ignored.
     */
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            if (msg.what == 200) {
                // The unchecked cast holds because Alipay is the only code shown that sends what
                // 200, and it always puts the payV2 result map in obj.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultStatus = payResult.resultStatus
                // Both toasts append the PayResult's string form after the localised message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showLongToast(mActivity, getString(R.string.pay_success) + payResult)
                } else {
                    ToastUtils.showLongToast(mActivity, getString(R.string.pay_failed) + payResult)
                }
            }
        }
    }

    /**
     * Moves on to prePay only when "pass" is true and "msg" is exactly "ok". Any other answer ends
     * the flow silently, with no message to the user.
     */
    internal fun createOrder(data: String) {
        OkGo.post<String>("$host/api/v1/grouporder").headers("token", TokenUtils.getToken())
                .upJson(data).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val string = response!!.body()
                        val jsonObject = JSONObject(string)
                        val pass = jsonObject.optBoolean("pass")
                        val msg = jsonObject.optString("msg")
                        if (pass && msg == "ok") {
                            val orderId = jsonObject.optString("order_id")
                            prePay(orderId)
                        }
                    }
                })
    }

    /**
     * The id is stored on the activity only inside onSuccess. A failed prepay leaves orderId
     * unchanged, and onResume then has nothing new to poll.
     */
    private fun prePay(orderId: String) {
        OkGo.post<String>("$host/api/v1/payApp/pre_order")
                .headers("token", TokenUtils.getToken()).params("id", orderId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        this@CreateOrderAct.orderId = orderId
                        val gson = Gson()
                        val string = response!!.body()
                        // Each prepay field is copied one to one into PayReq, and sendReq hands
                        // the request to the WeChat app. Returning from it triggers onResume.
                        val wxPrePayBean = gson.fromJson(string, WxPrePayBean::class.java)
                        val api: IWXAPI = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER")
                        val request = PayReq()
                        request.appId = wxPrePayBean.appid
                        request.partnerId = wxPrePayBean.partnerid
                        request.prepayId = wxPrePayBean.prepayid
                        request.packageValue = wxPrePayBean.`package`
                        request.nonceStr = wxPrePayBean.noncestr
                        request.timeStamp = wxPrePayBean.timestamp
                        request.sign = wxPrePayBean.sign
                        api.sendReq(request)
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)

                    }
                })
    }

    /**
     * Read from the "payFull" extra. It picks the pricing branch for group purchases and the
     * "all"/"deposit" value in the order.
     */
    var payFull = false
    /**
     * Balance from the "user_account" field, default 0.0.
     */
    var userCoupon = 0.0
    /**
     * Read by every order builder, which subtracts userCoupon from payAmount and sends 1 or 0 as
     * the last OrderDetail value.
     */
    var isUseCoupon = false

    /**
     * Called only after getGoodsDetail has set payAmount, so the comparisons below see the real
     * total.
     */
    internal fun getCoupon() {
        OkGo.post<String>("$host/api/v1/groupbuy/getUserCoupon").headers("token", TokenUtils.getToken())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val string = response!!.body()
                        val jsonObject = JSONObject(string)
                        userCoupon = jsonObject.optDouble("user_account", 0.0)
                        // A zero or negative balance hides the coupon row, and isUseCoupon keeps
                        // its false default.
                        if (userCoupon > 0) {
                            findViewById<TextView>(R.id.tv_use_coupon).visibility = View.VISIBLE
                            findViewById<CheckBox>(R.id.use_coupon).visibility = View.VISIBLE
                            // Checked only when the coupon is strictly below the total, so the
                            // inner userCoupon > payAmount branch cannot run here. For example,
                            // coupon 5 and total 20 pre-checks the box and shows the total as 20 -
                            // 5. Coupon 20 and total 20 leaves it unchecked and shows 20.
                            findViewById<CheckBox>(R.id.use_coupon).isChecked = userCoupon < payAmount
                            if (findViewById<CheckBox>(R.id.use_coupon).isChecked) {
                                if (userCoupon > payAmount) {
                                    isUseCoupon = false
                                    ToastUtils.showTostCentent(mActivity, "满${userCoupon}元可用")
                                    findViewById<CheckBox>(R.id.use_coupon).isChecked = false
                                } else {
                                    findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ ${CommonHelper.getPrettyNumber(payAmount - userCoupon)}"
                                    isUseCoupon = true
                                }
                            } else {
                                isUseCoupon = false
                                findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ $payAmount"
                            }
                            // The listener is attached after the initial state is set, so the
                            // assignments above do not trigger it. Resetting isChecked to false
                            // inside it re-enters the listener through the unchecked branch,
                            // which restores the full payAmount total.
                            findViewById<CheckBox>(R.id.use_coupon).setOnCheckedChangeListener { _, _ ->
                                if (findViewById<CheckBox>(R.id.use_coupon).isChecked) {
                                    // Here the test is strict, so a user may check a coupon equal
                                    // to the total, e.g. 20 against 20, giving a total of 0. A
                                    // coupon of 30 against 20 shows the toast and unchecks the
                                    // box.
                                    if (userCoupon > payAmount) {
                                        isUseCoupon = false
                                        ToastUtils.showTostCentent(mActivity, "满${userCoupon}元可用")
                                        findViewById<CheckBox>(R.id.use_coupon).isChecked = false
                                    } else {
                                        findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ ${CommonHelper.getPrettyNumber(payAmount - userCoupon)}"
                                        isUseCoupon = true
                                    }
                                } else {
                                    isUseCoupon = false
                                    findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ $payAmount"
                                }
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_use_coupon).visibility = View.GONE
                            findViewById<CheckBox>(R.id.use_coupon).visibility = View.GONE
                        }

                    }
                })
    }

    /**
     * Every field is read through safe calls. A null body or field shows as the text "null"
     * through the string templates.
     */
    private fun getAddress() {
        OkGo.get<SnapAddress>("$host/api/v1/address").headers("token", TokenUtils.getToken())
                .execute(object : JsonCallback<SnapAddress>() {
                    override fun onSuccess(response: Response<SnapAddress>?) {
                        val body = response?.body()
                        findViewById<TextView>(R.id.user_name).text = body?.name
                        findViewById<TextView>(R.id.user_telephone).text = body?.mobile
                        // Newlines are removed from the joined address so it stays on the lines
                        // the layout gives it.
                        findViewById<TextView>(R.id.user_address).text = "${body?.province} ${body?.city} ${body?.country} ${body?.detail}".replace("\n", "")
                    }
                })
    }

    private fun getAccount(token: String?) {
        OkGo.get<AccountBean>("$host/api/v1/user/account").headers("token", token)
                .execute(object : JsonCallback<AccountBean>() {
                    override fun onSuccess(response: Response<AccountBean>?) {
                        val body = response!!.body()
                        // The leader button appears only for isdstribution == 1 and type "开团". Its
                        // click reads groupDetailBean, which only getGoodsDetail assigns. That
                        // request runs alongside this one, so a tap before it has answered does
                        // nothing.
                        if (body.isdstribution == 1 && intent.getStringExtra("type") == "开团") {
                            findViewById<TextView>(R.id.become_group_leader).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.become_group_leader).setOnClickListener {
                                // Without the goods detail there is no qkd_scale to send, so the
                                // tap is dropped rather than throwing on the lateinit field.
                                if (!this@CreateOrderAct::groupDetailBean.isInitialized) return@setOnClickListener
                                val list = ArrayList<Group>()
                                list.add(Group(goodsNum, intent.getIntExtra("id", 0)))
                                // Compared with the pay dialog's orders, this one passes "1" where
                                // those pass goodsNum, always sends "all", and uses 0 as the
                                // CreateGroupOrderBean's last argument. It also posts to
                                // groupbegin, and no payment follows.
                                val orderDetail = OrderDetail(CommonHelper.getPrettyNumber(payAmount - if (isUseCoupon) userCoupon else 0.0).toString(), deposit.toString(),
                                        "0", "1", intent.getStringExtra("group_id")
                                        ?: "0", if (Config.isNewUser()) "1" else "0", intent.extras?.get("member_num")?.toString()
                                        ?: "0", "1", "all", groupDetailBean.qkd_scale.toString(), intent.getStringExtra("specs_id")
                                        ?: "0", if (isUseCoupon) 1 else 0)
                                val createGroupOrderBean = CreateGroupOrderBean(list, orderDetail, 0)
                                OkGo.post<String>("$host/api/v1/groupbegin").headers("token", TokenUtils.getToken())
                                        .upJson(Gson().toJson(createGroupOrderBean))
                                        .execute(object : StringCallback() {
                                            override fun onSuccess(response: Response<String>?) {
                                                val string = response?.body() ?: ""
                                                val jsonObject = JSONObject(string)
                                                val pass = jsonObject.optBoolean("pass")
                                                if (pass) {
                                                    // On success the dialog gets the server message and
                                                    // the goods id from the detail response.
                                                    DialogFreeGroup(mActivity!!, jsonObject.optString("msg"), groupDetailBean.id).show()
                                                } else {
                                                    ToastUtils.showTostCentent(mActivity, jsonObject.optString("msg"))
                                                }
                                            }

                                        })
                            }
                        }
                    }
                })
    }

    private fun getGoodsDetail(goodsId: Int) {
        OkGo.get<GroupDetailBean>("$host/api/v1/goodsDetail/$goodsId/0").headers("token", TokenUtils.getToken())
                .execute(object : JsonCallback<GroupDetailBean>() {
                    override fun onSuccess(response: Response<GroupDetailBean>?) {
                        // A screen left before the answer has nothing left to show it on.
                        if (isDestroyed) return
                        groupDetailBean = response!!.body()
                        // The deposit is reward × 1.5, rounded to two decimals by the format
                        // string, with a decimal point whatever the device's locale. For example,
                        // a reward of 3.33 gives 4.995, shown as "5.00", which becomes 5.0. This
                        // overwrites whatever deposit the response carried.
                        groupDetailBean.deposit = String.format(Locale.US, "%.2f", groupDetailBean.reward * 1.5).toDouble()
                        // A "type" extra matching neither branch, or a missing one, leaves
                        // payAmount and deposit at 0.0 and the price labels untouched.
                        val type = intent.getStringExtra("type")
                        when (type) {
                            "单独购买" -> {
                                // The only price scaled by quantity, e.g. an online_price of 9.9
                                // with two items gives about 19.8. The deposit here is the rounded
                                // value computed above.
                                payAmount = groupDetailBean.online_price * goodsNum
                                deposit = groupDetailBean.deposit
                                findViewById<TextView>(R.id.goods_price).text = "¥ ${groupDetailBean.online_price}"
                                findViewById<TextView>(R.id.become_group_leader).visibility = View.GONE
                                findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ $payAmount"
                            }
                            "开团", "参团" -> {
                                // The first two branches need a new user with newuser_price above
                                // 0. The last two need an existing user or a newuser_price of
                                // exactly 0.0. A new user with a negative newuser_price matches
                                // none, so the previous amounts stay.
                                when {
                                    // Full payment at the new-user price. The deposit is
                                    // newuser_reward × 1.5, unrounded, e.g. 2.1 gives about 3.15.
                                    payFull && Config.isNewUser() && groupDetailBean.newuser_price > 0 -> {
                                        payAmount = groupDetailBean.newuser_price
                                        deposit = groupDetailBean.newuser_reward * 1.5
                                    }
                                    // Without payFull, a new user is charged only the deposit,
                                    // newuser_reward × 1.5 (2.0 gives 3.0), not newuser_price.
                                    // Unlike the deposit above, this value is not rounded.
                                    !payFull && Config.isNewUser() && groupDetailBean.newuser_price > 0 -> {
                                        payAmount = groupDetailBean.newuser_reward * 1.5
                                        deposit = groupDetailBean.newuser_reward * 1.5
                                    }
                                    payFull && (!Config.isNewUser() || groupDetailBean.newuser_price == 0.0) -> {
                                        // Full payment at product_price, with the deposit rounded
                                        // as above.
                                        payAmount = groupDetailBean.product_price
                                        deposit = groupDetailBean.deposit
                                    }
                                    !payFull && (!Config.isNewUser() || groupDetailBean.newuser_price == 0.0) -> {
                                        // Without payFull, an existing user pays only the rounded
                                        // deposit, e.g. a reward of 3.33 gives 5.0.
                                        payAmount = groupDetailBean.deposit
                                        deposit = groupDetailBean.deposit
                                    }
                                }
                                findViewById<TextView>(R.id.pay_money).text = "付款合计: ¥ $payAmount"
                                // In group modes the price label shows the amount due, not the
                                // unit price.
                                findViewById<TextView>(R.id.goods_price).text = "¥ $payAmount"
                            }
                        }
                        getCoupon()
                        Glide.with(mActivity!!).load(groupDetailBean.image).into(findViewById<QMUIRadiusImageView>(R.id.goods_image))
                        findViewById<TextView>(R.id.goods_name).text = groupDetailBean.name
                        findViewById<TextView>(R.id.goods_num).text = "数量: $goodsNum"
                        // The pay button is wired only here, so before the detail arrives a tap
                        // does nothing. Each tap builds a new DialogPayPattern.
                        findViewById<TextView>(R.id.go_pay).setOnClickListener {
                            object : DialogPayPattern(mActivity!!, groupDetailBean.qkd_scale) {
                                override fun qkdPay() {
                                    // When the flag is off, the dialog stays open, because dismiss
                                    // is not reached.
                                    if (!enableQkdPay) {
                                        ToastUtils.showTostCentent(mContext, "不支持使用趣看点支付")
                                        return
                                    }
                                    val list = ArrayList<Group>()
                                    list.add(Group(goodsNum, intent.getIntExtra("id", 0)))
                                    // The price sent is the amount after the coupon, and payFull
                                    // picks "all" or "deposit". This path passes 3 as the
                                    // CreateGroupOrderBean's last argument.
                                    val orderDetail = OrderDetail(CommonHelper.getPrettyNumber(payAmount - if (isUseCoupon) userCoupon else 0.0).toString(),
                                            deposit.toString(), "0", goodsNum.toString(), intent.getStringExtra("group_id")
                                            ?: "0", if (Config.isNewUser()) "1" else "0", intent.extras?.get("member_num")?.toString()
                                            ?: "0", "1", if (payFull) "all" else "deposit", groupDetailBean.qkd_scale.toString(),
                                            intent.getStringExtra("specs_id")
                                                    ?: "0", if (isUseCoupon) 1 else 0)
                                    val createGroupOrderBean = CreateGroupOrderBean(list, orderDetail, 3)
                                    // Even this path goes through createOrder, which always
                                    // continues into the WeChat prepay.
                                    createOrder(Gson().toJson(createGroupOrderBean))
                                    dismiss()
                                }

                                override fun wxPay() {
                                    val list = ArrayList<Group>()
                                    list.add(Group(goodsNum, intent.getIntExtra("id", 0)))
                                    val orderDetail = OrderDetail(CommonHelper.getPrettyNumber(payAmount - if (isUseCoupon) userCoupon else 0.0).toString(),
                                            deposit.toString(), "0", goodsNum.toString(), intent.getStringExtra("group_id")
                                            ?: "0", if (Config.isNewUser()) "1" else "0", intent.extras?.get("member_num")?.toString()
                                            ?: "0", "1", if (payFull) "all" else "deposit", groupDetailBean.qkd_scale.toString(),
                                            intent.getStringExtra("specs_id")
                                                    ?: "0", if (isUseCoupon) 1 else 0)
                                    // The same order as qkdPay, except that 1 is passed as the
                                    // CreateGroupOrderBean's last argument.
                                    val createGroupOrderBean = CreateGroupOrderBean(list, orderDetail, 1)
                                    createOrder(Gson().toJson(createGroupOrderBean))
                                    dismiss()
                                }

                            }.show()
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first. Until a prepay has set orderId, nothing is
        // sent.
        if (orderId != "") {
            OkGo.get<String>("$host/api/v1/groupbuy/getTeamOrderData/$orderId").headers("token", TokenUtils.getToken())
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val string = response!!.body()
                            // getJSONObject throws when "order" is absent. A missing status
                            // defaults to 0.
                            val optInt = JSONObject(string).getJSONObject("order").optInt("status", 0)
                            // Status 1 shows the success dialog, and every other value shows the
                            // failure dialog. Each later resume sends the query again and shows
                            // another dialog.
                            if (optInt == 1) DialogPayResult(mActivity!!, true).show() else {
                                DialogPayResult(mActivity!!, false).show()

                            }
                        }
                    })
        }


    }
}
