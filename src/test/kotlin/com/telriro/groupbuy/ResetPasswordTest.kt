/*
 * Tests ResetPasswordAct, where bt_login submits the new password with the SMS code. change sends
 * a code and waits for its toast. It then fills the password and the code, taking the backend's
 * stored code unless one is given. A success toasts, finishes and stores the mobile, and the new
 * password then logs in. A wrong code toasts, and the screen stays open.
 */
package com.telriro.groupbuy

import com.telriro.groupbuy.activity.LoginAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.activity.ResetPasswordAct
import com.telriro.groupbuy.dialog.DialogLoading
import com.telriro.groupbuy.util.SpUtils
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResetPasswordTest : AppTest() {
    private fun ResetPasswordAct.change(mobile: String, password: String, code: String? = null) {
        et_phone.setText(mobile)
        send_request.performClick()
        awaitToast("发送成功")
        et_password.setText(password)
        et_code.setText(code ?: shop.smsCode(mobile))
        bt_login.performClick()
    }

    @Test
    fun changeWithTheCodeThenLogInWithTheNewPassword() {
        val user = shop.seedUser(newMobile(), "abc123")
        val reset = launch<ResetPasswordAct>()
        reset.change(user.mobile, "new456")
        // Straight after the tap, the loading dialog shows and the screen stays open, before the
        // toast that awaitToast waits for.
        assertTrue(dialog() is DialogLoading && dialog()!!.isShowing)
        assertFalse(reset.isFinishing)
        awaitToast("修改密码成功")
        assertTrue(reset.isFinishing)
        assertEquals(user.mobile, SpUtils.getInstance()!!.getString("mobile", ""))

        // The new login screen prefills the stored mobile, so only the password is typed.
        val login = launch<LoginAct>()
        login.findViewById<android.widget.EditText>(R.id.et_password).setText("new456")
        login.findViewById<android.view.View>(R.id.bt_login).performClick()
        awaitStarted(MainActivity::class.java)
    }

    @Test
    fun aWrongCodeShowsTheErrorAndStays() {
        val user = shop.seedUser(newMobile(), "abc123")
        val reset = launch<ResetPasswordAct>()
        // 000000 lies below the backend's 100000 to 999999 range, so it is always wrong.
        reset.change(user.mobile, "new456", "000000")
        awaitToast("验证码错误")
        assertFalse(dialog()!!.isShowing)
        assertFalse(reset.isFinishing)
    }

    @Test
    fun theFirstFailingRuleIsToasted() {
        val reset = launch<ResetPasswordAct>()
        // The first case shows that an empty password is reported before the incomplete mobile.
        // The next two show that the mobile and the pattern are checked before the code.
        listOf(
            listOf("1380013800", "", "") to "请输入密码",
            listOf("1380013800", "abc123", "") to "请输入完整手机号",
            listOf("13800138000", "abcdef", "") to "密码需为最少六位的数字和字母的组合",
            listOf("13800138000", "abc123", "") to "请输入验证码"
        ).forEach { (input, message) ->
            reset.et_phone.setText(input[0])
            reset.et_password.setText(input[1])
            reset.et_code.setText(input[2])
            reset.bt_login.performClick()
            assertEquals(message, toast())
        }
    }
}
