/*
 * After a short delay, decides where to go from launch. `startTimer` reads the stored token. An
 * empty token goes through the stored protocol flag, and a non-empty one is posted to the verify
 * endpoint by `checkToken`. Every route that starts another screen also finishes the splash, so it
 * does not stay in the back stack.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.dialog.UserProtocolDialog
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.TokenUtils

import org.json.JSONObject

/**
 * Launch screen. With no token stored it shows the user protocol until that is accepted, then
 * routes to LoginAct; it also routes there when the server does not confirm the token, and
 * otherwise to MainActivity.
 */
class SplashAct : BaseAct() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        startTimer()
    }

    private fun startTimer() {
        // The check runs 100 ms after `initData`, on the looper of the thread that posts it.
        Handler().postDelayed({
            val token = TokenUtils.getToken()
            if (TextUtils.isEmpty(token)) {
                // The user protocol is shown until it has been accepted once.
                if (SpUtils.getInstance()?.getBoolean("UserProtocol", false) != true) {
                    UserProtocolDialog(this).show()
                    // Returns without navigating, so the splash stays behind the dialog; nothing
                    // here moves on after acceptance.
                    return@postDelayed
                }
                val intent = Intent()
                intent.setClass(this@SplashAct, LoginAct::class.java)
                startActivity(intent)
                finish()
            } else {
                checkToken(token)
            }
        }, 100)
    }

    private fun checkToken(token: String?) {
        OkGo.post<String>("https://api.shop.example/api/v1/token/verify")
            .params("token", token)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // The response body is parsed as a JSON object. A missing "isValid" key counts
                    // as false and leads to login.
                    val resultJsonObj = JSONObject(response!!.body())
                    val isValid = resultJsonObj.optBoolean("isValid", false)
                    if (isValid) {
                        val intent = Intent()
                        intent.setClass(this@SplashAct, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent()
                        intent.setClass(this@SplashAct, LoginAct::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                // A failed verify request is treated like an invalid token and also routes to
                // login.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    val intent = Intent()
                    intent.setClass(this@SplashAct, LoginAct::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }


}
