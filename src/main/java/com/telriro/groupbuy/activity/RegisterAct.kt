/*
 * Runs a phone-number sign-up screen. initView wires every widget: a shared text watcher re-runs
 * checkParams on each keystroke and stores the result in the register button's selected state,
 * which then acts as the form-valid flag. The code button posts the phone number and, when the
 * server replies with code 1, startTimer locks that button for a countdown. Tapping register while
 * the form is invalid shows the first failing rule; otherwise register posts the form and, on
 * success, stores the token and phone number and opens MainActivity in a fresh task.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.leaf.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.ToastUtils

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class RegisterAct : BaseAct() {

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setDarkMode(this)
    }

    /**
     * One flag covers both password fields, so the two eye icons always show the same state and
     * either icon flips both fields.
     */
    private var passwordVisible = false

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
        //toggle password visibility
        val viewPass = View.OnClickListener {
            if (passwordVisible) {
                passwordVisible = false
                findViewById<EditText>(R.id.et_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.change_visibility)
                    .setImageResource(R.mipmap.invisible)

                findViewById<EditText>(R.id.et_confirm_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.change_visibility1)
                    .setImageResource(R.mipmap.invisible)
            } else {
                passwordVisible = true
                findViewById<EditText>(R.id.et_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.change_visibility)
                    .setImageResource(R.mipmap.visible)

                findViewById<EditText>(R.id.et_confirm_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.change_visibility1)
                    .setImageResource(R.mipmap.visible)
            }
            // Only the main password field's cursor is put back at the end of its text after the
            // transformation is swapped; the confirm field's cursor is left where it is.
            findViewById<EditText>(R.id.et_password).setSelection(
                findViewById<EditText>(
                    R.id.et_password
                ).text.length
            )
        }

        val textWatch = object : TextWatcher {
            override fun afterTextChanged(
                s: Editable
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The selected state doubles as the form-valid flag the register click handler
                // reads, so it must be recomputed after any edit to these four fields. The
                // recommend-code field is not watched because it is optional.
                findViewById<TextView>(R.id.bt_register).isSelected = checkParams()
            }
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatch)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(textWatch)
        findViewById<EditText>(R.id.et_password).addTextChangedListener(textWatch)
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(textWatch)

        findViewById<ImageView>(R.id.change_visibility).setOnClickListener(viewPass)
        findViewById<ImageView>(R.id.change_visibility1).setOnClickListener(viewPass)

        findViewById<EditText>(R.id.et_password).setOnEditorActionListener { _, actionId, _ ->
            // The keyboard's Go action registers as the button does.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                findViewById<TextView>(R.id.bt_register).performClick()
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs after the click.
            false
        }


        findViewById<TextView>(R.id.bt_register).setOnClickListener {
            // An invalid form is not sent; checkParams(true) shows a toast for the first rule that
            // fails.
            if (!findViewById<TextView>(R.id.bt_register).isSelected) {
                checkParams(true)
                return@setOnClickListener
            } else {
                CommonHelper.hideSoftKeyboard(mActivity!!)
            }

            register(
                findViewById<EditText>(R.id.et_phone).text.toString(),
                findViewById<EditText>(R.id.et_password).text.toString(),
                findViewById<EditText>(R.id.et_code).text.toString()
            )
        }

        findViewById<LinearLayout>(R.id.ll_login_container).setOnClickListener{
            checkParams(true)
        }

        findViewById<QMUIRoundButton>(R.id.send_request).setOnClickListener{
            // Only the length is checked here, so any 11 or more characters are sent as the mobile
            // number.
            if (findViewById<EditText>(R.id.et_phone).text.length < 11){
                ToastUtils.showTostCentent(
                    mActivity,
                    "请输入完整手机号"
                )
                return@setOnClickListener
            }
            OkGo.post<String>("https://backend.example/api/v1/users/code")
                .params("mobile", findViewById<EditText>(R.id.et_phone).text.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val json : JSONObject = JSONObject(response!!.body())
                        // A code of 1 is taken as success; any other value, or a missing code that
                        // defaults to 0, shows the server's msg text instead.
                        if (json.optInt("code", 0) == 1){
                            ToastUtils.showTostCentent(
                                mActivity,
                                "发送成功"
                            )
                            // The countdown starts only after a confirmed send, so a failed
                            // request leaves the button usable for another try.
                            startTimer()
                        }else{
                            ToastUtils.showTostCentent(
                                mActivity,
                                json.optString("msg")
                            )
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        ToastUtils.showTostCentent(mActivity, "发送失败")
                    }
                })
        }

    }

    /**
     * Disables the code button and counts down with a Timer that fires at once and then every 1000
     * ms. Each tick posts its work to the UI thread, so the counter and view updates run there in
     * order. Traced: the first tick turns 30 into 29 and shows "29s…", and the tick about 29
     * seconds later reaches 0, restores the label, re-enables the button and cancels the timer.
     */
    fun startTimer() {
        findViewById<QMUIRoundButton>(R.id.send_request).isEnabled = false
        // Captured by the task and changed only inside runOnUiThread, so every decrement happens
        // on the main thread.
        var countDown = 30
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // 每次计时器执行都递减1秒
                runOnUiThread{
                    countDown--
                    if (countDown <= 0) {
                        findViewById<QMUIRoundButton>(R.id.send_request).text = "获取验证码"
                        findViewById<QMUIRoundButton>(R.id.send_request).isEnabled = true
                        timer.cancel()
                    } else {
                        findViewById<QMUIRoundButton>(R.id.send_request).text = "${countDown}s重新发送"
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure, so at most one toast is
     * shown: both passwords filled, passwords equal, password strength, phone length, then code.
     * With showToast false it only returns the result, which is how the text watcher calls it.
     */
    private fun checkParams(showToast: Boolean = false):Boolean {
        // The infix or does not short-circuit, so both fields are read even when the first is
        // already empty.
        if (findViewById<EditText>(R.id.et_password).text.toString().isEmpty() or findViewById<EditText>(
                R.id.et_confirm_password
            ).text.toString().isEmpty()
        ) {
            if (showToast)
                ToastUtils.showTostCentent(
                    mActivity,
                    "请输入密码"
                )
            return false
        }
        if (findViewById<EditText>(R.id.et_password).text.toString() != findViewById<EditText>(R.id.et_confirm_password).text.toString()) {
            if (showToast)
                ToastUtils.showTostCentent(
                    mActivity,
                    "两次输入密码不一致"
                )
            return false
        } else if (findViewById<EditText>(R.id.et_confirm_password).text.toString().length < 6 ||
            !findViewById<EditText>(R.id.et_confirm_password).text.toString().contains("[A-Za-z]+".toRegex()) ||
            !findViewById<EditText>(R.id.et_confirm_password).text.toString().contains("[0-9]+".toRegex())) {
            if (showToast)
                ToastUtils.showTostCentent(
                    mActivity,
                    "密码需为最少六位的数字和字母的组合"
                )
            return false
        } else if (findViewById<EditText>(R.id.et_phone).text.toString().length < 11) {
            if (showToast)
                ToastUtils.showTostCentent(
                    mActivity,
                    "请输入完整手机号"
                )
            return false
        } else if (findViewById<EditText>(R.id.et_code).text.toString().isEmpty()) {
            if (showToast)
                ToastUtils.showTostCentent(
                    mActivity,
                    "请输入验证码"
                )
            return false
        }
        return true
    }

    /**
     * Sends the sign-up form with a nickname built from a fixed prefix plus the phone number. The
     * recommend code is read from its field at send time and is sent even when it is empty. This
     * call has no error override, so a failed request shows no toast here.
     */
    private fun register(telephone: String, password: String, code: String) {
        OkGo.post<String>("https://backend.example/api/v1/users/reg")
            .params("password", password)
            .params("nickname", "用户" + telephone)
            .params("mobile", telephone)
            .params("recommend_code", findViewById<EditText>(R.id.et_recommend_code).text.toString())
            .params("mobile_code", code)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val resultJson = JSONObject(response?.body() ?: "")
                    if (resultJson.optInt("code", 0) == 1) {
                        // The token is saved before MainActivity starts, so it is already stored
                        // when the next screen opens.
                        SpUtils.getInstance()?.putString("token", resultJson.optString("token"))
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so back from
                        // MainActivity does not return to this screen or to the ones before it.
                        startActivity(
                            Intent(mActivity, MainActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        )
                        ToastUtils.showTostCentent(
                            mActivity,
                            "注册成功，自动登录"
                        )
                        // The phone number is saved after the new activity has been started, just
                        // before this screen finishes.
                        SpUtils.getInstance()?.putString("mobile", telephone)
                        finish()
                    }else{
                        ToastUtils.showTostCentent(
                            mActivity,
                            resultJson.optString("msg")
                        )
                    }
                }
            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_register_new
    }

    override fun initData() {

    }
}
