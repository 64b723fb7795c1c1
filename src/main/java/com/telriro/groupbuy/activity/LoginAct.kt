/*
 * On start, the mobile stored at the last login is prefilled. As either field changes, the login
 * button's selected state is kept in step with checkParams. A tap, or the keyboard's Go action,
 * sends mobile and password only when that state is set. On code 1 the token and mobile are stored
 * and MainActivity starts in a fresh task; any other code toasts the server's msg.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo

import com.leaf.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.ToastUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginAct : BaseAct() {
    /**
     * Starts false, so the first tap on change_visibility shows the password.
     */
    private var passwordVisible = false

    override fun getLayoutResource(): Int {
        return R.layout.activity_login
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setDarkMode(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Before any login, "mobile" is unset and the field starts empty.
        et_phone.setText(SpUtils.getInstance()?.getString("mobile", ""))
    }

    override fun initData() {
        change_visibility.setOnClickListener {
            passwordVisible = !passwordVisible
            et_password.transformationMethod = if (passwordVisible) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
            change_visibility.setImageResource(if (passwordVisible) R.mipmap.visible else R.mipmap.invisible)
            // Puts the cursor back at the end of the text after the switch.
            et_password.setSelection(et_password.text.length)
        }
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The button's selected state stands for "input valid".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Passes false, so typing never toasts.
                bt_login.isSelected = checkParams(false)
            }
        }
        et_phone.addTextChangedListener(textWatcher)
        et_password.addTextChangedListener(textWatcher)
        // Only IME_ACTION_GO is consumed, and it runs the same click handler, so it is gated the
        // same way; other actions return false and keep their default handling.
        et_password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) bt_login.performClick()
            actionId == EditorInfo.IME_ACTION_GO
        }
        bt_login.setOnClickListener {
            // An invalid form only toasts its first problem; no request is sent.
            if (!bt_login.isSelected) {
                // Re-runs the rules with toasting on, so the user sees the first failing one.
                checkParams(true)
                return@setOnClickListener
            }
            // mActivity was set in BaseAct.onCreate before initData, so it is not null here.
            CommonHelper.hideSoftKeyboard(mActivity!!)
            login(et_phone.text.toString(), et_password.text.toString())
        }
        tv_register.setOnClickListener { startActivity(Intent(mActivity, RegisterAct::class.java)) }
        tv_forget_password.setOnClickListener { startActivity(Intent(mActivity, ResetPasswordAct::class.java)) }
    }

    /**
     * The mobile needs 11 or more characters and the password must not be empty; only the first
     * failing rule is toasted.
     */
    private fun checkParams(showToast: Boolean): Boolean {
        // Rules are checked in order: "1391234567" (10 characters) gives the mobile message even
        // with a password, and 11 or more characters with an empty password give "请输入密码". Length
        // counts characters, not digits.
        val message = when {
            et_phone.text.length < 11 -> "请输入完整手机号"
            et_password.text.isEmpty() -> "请输入密码"
            else -> return true
        }
        if (showToast) ToastUtils.showTostCentent(mActivity, message)
        return false
    }

    private fun login(mobile: String, password: String) {
        // Login sends no token header; the token comes from this answer.
        OkGo.post<String>("https://backend.example/api/v1/users/login")
            .params("mobile", mobile)
            .params("password", password)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // optInt defaults code to 0, so a body without code counts as a failure.
                    val resultJson = JSONObject(response?.body() ?: "")
                    // Only code 1 stores credentials; the stored token is what TokenUtils.getToken
                    // later sends.
                    if (resultJson.optInt("code", 0) == 1) {
                        SpUtils.getInstance()?.putString("token", resultJson.optString("token"))
                        SpUtils.getInstance()?.putString("mobile", mobile)
                        // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity
                        // cannot return here.
                        startActivity(
                            Intent(mActivity, MainActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        )
                        finish()
                    } else {
                        // With no msg, optString gives "" and the toast is blank.
                        ToastUtils.showTostCentent(mActivity, resultJson.optString("msg"))
                    }
                }
            })
    }
}
