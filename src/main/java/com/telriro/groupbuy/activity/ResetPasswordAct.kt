/*
 * A password-reset screen. It fills the phone field from stored preferences, lets the user show or
 * hide the new password, requests an SMS verification code and sends phone, new password and code
 * to the server. One TextWatcher on the three inputs reruns checkParams without toasts and stores
 * the result in bt_login's selected state. A tap on bt_login then either reruns checkParams with
 * toasts or hides the keyboard and calls changePassword. A successful code request starts a
 * 30-second countdown through startTimer, and a successful reset saves the phone under "mobile".
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.leaf.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.dialog.DialogLoading
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.ToastUtils

import kotlinx.android.synthetic.main.activity_reset_password.*

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class ResetPasswordAct : BaseAct() {
    /**
     * Tracks whether et_password shows plain text; it starts false, so the first tap on
     * change_visibility reveals the password.
     */
    private var passwordVisible: Boolean = false

    /**
     * changePassword creates this anew on every call, and its network callbacks dereference it
     * with !!, so they rely on that assignment having happened first.
     */
    var dialogLoading : DialogLoading?= null

    override fun getLayoutResource(): Int {
        return R.layout.activity_reset_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Uses the phone saved under "mobile" by an earlier successful reset, or empty text when
        // none is stored.
        et_phone.setText(SpUtils.getInstance()?.getString("mobile", ""))
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setDarkMode(this)
    }

    override fun initData() {
        change_visibility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (passwordVisible) {
                    passwordVisible = false;
                    // password is not visible
                    et_password.setTransformationMethod(
                        PasswordTransformationMethod.getInstance()
                    )
                    change_visibility.setImageResource(R.mipmap.invisible);
                } else {
                    passwordVisible = true;
                    // password is visible
                    et_password.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance()
                    )
                    change_visibility.setImageResource(R.mipmap.visible);
                }

                // Swapping the transformation method resets the cursor, so this moves it back to
                // the end of the text.
                et_password.setSelection(et_password.text.length)
            }
        })

        et_password.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Go action submits through the same click path as bt_login, so
                // validation still runs first.
                if (actionId == EditorInfo.IME_ACTION_GO){
                    bt_login.performClick();
                    return true;
                }
                return false;
            }
        })

        close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        bt_login.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // isSelected acts as the validity flag kept by the TextWatcher; when it is false,
                // this rerun shows a toast for the first failing check.
                if (!bt_login.isSelected){
                    checkParams(true)
                    return
                }
                CommonHelper.hideSoftKeyboard(mActivity!!);
                val phone=et_phone.text.toString();
                val password=et_password.text.toString();
                var code=et_code.text.toString();
                changePassword(phone,password,code);
            }
        });
        // Only onTextChanged does work; an edit to any of the three fields re-evaluates every
        // rule, so the button state reflects the whole form.
        val textWatcher=object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEnable = checkParams(false);
                bt_login.setSelected(isEnable)
            }
        }
        et_phone.addTextChangedListener(textWatcher);
        et_password.addTextChangedListener(textWatcher);
        et_code.addTextChangedListener(textWatcher);

        send_request.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only the length is checked here (at least 11 characters), not whether the
                // characters are digits.
                if (et_phone.text.length < 11){
                    ToastUtils.showTostCentent(mActivity,"请输入完整手机号")
                    return;
                }
                OkGo.post<String>("https://api.example/api/v1/users/code")
                    .params("mobile", et_phone.text.toString())
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val resp = response!!.body()
                            val jsonObject = JSONObject(resp)
                            // The server signals success with code 1; a missing code defaults to 0
                            // and counts as failure, which shows the server's msg.
                            if (jsonObject.optInt("code",0)==1){
                                ToastUtils.showTostCentent(mActivity,"发送成功")
                                startTimer();
                            }
                            else
                                ToastUtils.showTostCentent(mActivity,jsonObject.optString("msg"))
                        }
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            ToastUtils.showTostCentent(mActivity,"发送失败")
                        }
                    })
            }
        })
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so at most one toast appears:
     * password not empty, phone at least 11 characters, password at least 6 characters with at
     * least one letter and one digit, then code not empty. For example, password "abcdef" passes
     * the length test but has no digit, so it fails the third check.
     */
    private fun checkParams(showToast: Boolean) : Boolean {
        if (et_password.text.toString().isEmpty()) {
            if (showToast)
                ToastUtils.showTostCentent(mActivity, "请输入密码")
            return false
        }
        if (et_phone.text.toString().length < 11){
            if (showToast)
                ToastUtils.showTostCentent(mActivity,"请输入完整手机号")
            return false;
        }
        if (et_password.text.toString().length < 6 ||
            !"[A-Za-z]+".toRegex().containsMatchIn(et_password.text.toString())
            || !"[0-9]+".toRegex().containsMatchIn(et_password.text.toString())) {
            if (showToast)
                ToastUtils.showTostCentent(mActivity, "密码需为最少六位的数字和字母的组合")
            return false
        }
        if (et_code.text.toString().isEmpty()){
            if (showToast)
                ToastUtils.showTostCentent(mActivity, "请输入验证码")
            return false
        }
        return true
    }

    private fun changePassword(phone : String,pass: String,code: String) {
        // The activity closes only when the dialog calls onSuccess, and cancelling only changes
        // the title, which leaves the dialog open.
        dialogLoading =  object : DialogLoading(this, 0, 1500){
            override fun onSuccess() {
                finish()
            }
            override fun onCancelClick() {
                setTitle("修改密码中,请稍等");
            }
        };
        dialogLoading!!.show()
        dialogLoading!!.setTitle("修改密码中")
        OkGo.post<String>("https://api.example/api/v1/users/edit_password")
            .params("password", pass)
            .params("mobile", phone)
            .params("code",code)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val resp = response?.body() ?: ""
                    val jsonObject = JSONObject(resp)
                    if (jsonObject.optInt("code", 0) == 1) {
                        dialogLoading!!.complete("修改密码成功");

                        // Saving the phone here is what initView reads to fill the field the next
                        // time this screen opens.
                        SpUtils.getInstance()?.putString("mobile", phone)
                    } else
                        dialogLoading!!.showError(jsonObject.optString("msg"))
                }
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // On a request failure, the raw response body is shown as the error text.
                    dialogLoading!!.showError(response?.body())
                }
            })
    }

    /**
     * Disables send_request at once and schedules a task every 1000 ms, starting immediately; each
     * tick posts to the UI thread, lowers the counter and updates the label. Starting from 30, the
     * first tick shows 29s, and the 30th tick reaches 0, restores the label, re-enables the button
     * and cancels the timer.
     */
    internal fun startTimer() {
        send_request.isEnabled = false
        // The lambda below captures and changes this counter, and every change runs inside
        // runOnUiThread on the main thread.
        var countDown = 30
        val timer = Timer();

        val timerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread { // 更新UI的代码
                    countDown--
                    if (countDown <= 0) {
                        send_request.text = "获取验证码"
                        send_request.isEnabled = true
                        timer.cancel()
                    } else {
                        send_request.text = "${countDown}s重新发送"
                    }
                }
            }
        }

        timer.schedule(timerTask, 0, 1000)
    }

}
