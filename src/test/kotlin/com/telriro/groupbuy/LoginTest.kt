/*
 * Drives the login screen against the backend and then reads the stored session. A refused
 * password only toasts and keeps LoginAct open. The right password starts MainActivity, finishes
 * the login screen and stores the token and mobile, after which a new SplashAct start also reaches
 * MainActivity. The second test covers the prefilled phone, the checks made at the tap itself, the
 * button's selected state and the two links.
 */
package com.telriro.groupbuy

import com.telriro.groupbuy.activity.LoginAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.activity.RegisterAct
import com.telriro.groupbuy.activity.ResetPasswordAct
import com.telriro.groupbuy.activity.SplashAct
import com.telriro.groupbuy.util.SpUtils
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun loginStoresTheTokenAndTheNextStartSkipsIt() {
        val user = shop.seedUser(newMobile(), "abc123")
        val login = launch<LoginAct>()
        login.et_phone.setText(user.mobile)
        // abc999 differs from the seeded abc123, so the backend refuses the login; awaitToast
        // waits because that answer arrives asynchronously.
        login.et_password.setText("abc999")
        login.bt_login.performClick()
        awaitToast("手机号或密码错误")
        assertFalse(login.isFinishing)

        login.et_password.setText("abc123")
        login.bt_login.performClick()
        awaitStarted(MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals(user.token, TokenUtils.getToken())
        assertEquals(user.mobile, SpUtils.getInstance()!!.getString("mobile", ""))

        launch<SplashAct>()
        awaitStarted(MainActivity::class.java)
    }

    @Test
    fun rulesRefuseBeforeAnyRequestAndLinksOpenRegisterAndReset() {
        SpUtils.getInstance()!!.putString("mobile", "13812345678")
        val login = launch<LoginAct>()
        // The phone field is prefilled from the mobile stored in SpUtils, the same key a
        // successful login writes.
        assertEquals("13812345678", login.et_phone.text.toString())
        login.bt_login.performClick()
        // toast() is read straight after the tap with no wait, so this check toasts at once.
        assertEquals("请输入密码", toast())
        login.et_phone.setText("1381234567")
        login.et_password.setText("abc123")
        assertFalse(login.bt_login.isSelected)
        login.bt_login.performClick()
        assertEquals("请输入完整手机号", toast())
        login.et_phone.setText("13812345678")
        assertTrue(login.bt_login.isSelected)

        login.tv_register.performClick()
        awaitStarted(RegisterAct::class.java)
        login.tv_forget_password.performClick()
        awaitStarted(ResetPasswordAct::class.java)
    }
}
