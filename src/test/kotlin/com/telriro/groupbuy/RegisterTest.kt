/*
 * Tests RegisterAct against the backend. It covers requesting an SMS code, the countdown on the
 * send button, a registration that logs in and clears the task, the toast for each rule that fails
 * at the tap, and the backend's refusals. requestCode reads the code the backend stored for the
 * mobile, so it must follow the send tap and its success toast.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.activity.RegisterAct
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.TokenUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterTest : AppTest() {
    private fun RegisterAct.field(id: Int) = findViewById<EditText>(id)

    /**
     * confirm defaults to the password, so a case given three values has matching password fields.
     */
    private fun RegisterAct.fill(phone: String, code: String, password: String, confirm: String = password) {
        field(R.id.et_phone).setText(phone)
        field(R.id.et_code).setText(code)
        field(R.id.et_password).setText(password)
        field(R.id.et_confirm_password).setText(confirm)
    }

    private fun RegisterAct.requestCode(mobile: String): String {
        field(R.id.et_phone).setText(mobile)
        findViewById<QMUIRoundButton>(R.id.send_request).performClick()
        awaitToast("发送成功")
        // The backend keeps one six-digit code per mobile. Each send replaces it, and a successful
        // registration removes it.
        return shop.smsCode(mobile)!!
    }

    @Test
    fun registerWithTheSmsCodeLogsIn() {
        val mobile = newMobile()
        val register = launch<RegisterAct>()
        val send = register.findViewById<QMUIRoundButton>(R.id.send_request)
        // Ten digits fail the complete-mobile rule at once.
        register.field(R.id.et_phone).setText(mobile.take(10))
        send.performClick()
        assertEquals("请输入完整手机号", toast())

        val code = register.requestCode(mobile)
        assertFalse(send.isEnabled)
        await("countdown") { send.text.toString() == "29s重新发送" }

        register.fill(mobile, code, "abc123")
        val button = register.findViewById<TextView>(R.id.bt_register)
        assertTrue(button.isSelected)
        button.performClick()
        val main = awaitStarted(MainActivity::class.java)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("注册成功，自动登录", toast())
        assertNotEquals("", TokenUtils.getToken())
        assertEquals(mobile, SpUtils.getInstance()!!.getString("mobile", ""))
        assertTrue(register.isFinishing)
    }

    @Test
    fun theFirstFailingRuleIsToasted() {
        val register = launch<RegisterAct>()
        val button = register.findViewById<TextView>(R.id.bt_register)
        // Each case breaks one rule, except the first, whose confirmation is empty too. abcdef,
        // 123456 and ab12 show that letters only, digits only and fewer than six characters each
        // fail the pattern.
        listOf(
            listOf("13800138000", "1234", "", "") to "请输入密码",
            listOf("13800138000", "1234", "abc123", "abc124") to "两次输入密码不一致",
            listOf("13800138000", "1234", "abcdef") to "密码需为最少六位的数字和字母的组合",
            listOf("13800138000", "1234", "123456") to "密码需为最少六位的数字和字母的组合",
            listOf("13800138000", "1234", "ab12") to "密码需为最少六位的数字和字母的组合",
            listOf("1380013800", "1234", "abc123") to "请输入完整手机号",
            listOf("13800138000", "", "abc123") to "请输入验证码"
        ).forEach { (input, message) ->
            register.fill(input[0], input[1], input[2], input.getOrElse(3) { input[2] })
            // A failing input never leaves the button selected.
            assertFalse(button.isSelected)
            button.performClick()
            assertEquals(message, toast())
        }
    }

    @Test
    fun aTakenMobileOrAWrongCodeShowsTheServersMessage() {
        // The backend checks whether the mobile is registered before it checks the code, so a
        // taken mobile is refused even with its right code.
        val taken = shop.seedUser(newMobile(), "abc123").mobile
        val register = launch<RegisterAct>()
        val code = register.requestCode(taken)
        register.fill(taken, code, "abc123")
        register.findViewById<TextView>(R.id.bt_register).performClick()
        awaitToast("该手机号已注册")

        val mobile = newMobile()
        val right = register.requestCode(mobile)
        // Codes run from 100000 to 999999, so either value may be the real one; picking the other
        // is always wrong.
        register.fill(mobile, if (right == "111111") "222222" else "111111", "abc123")
        register.findViewById<TextView>(R.id.bt_register).performClick()
        awaitToast("验证码错误")
        assertFalse(register.isFinishing)
    }
}
