/*
 * Tests where SplashAct leads. A fresh start shows the user protocol dialog: accepting it stores
 * UserProtocol and starts LoginAct, and declining finishes. With the protocol accepted and no
 * token, or with a token the backend refuses, the start also ends at LoginAct.
 */
package com.telriro.groupbuy

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.telriro.groupbuy.activity.LoginAct
import com.telriro.groupbuy.activity.SplashAct
import com.telriro.groupbuy.dialog.UserProtocolDialog
import com.telriro.groupbuy.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashTest : AppTest() {
    @Test
    fun freshStartShowsTheProtocolAndAcceptingGoesToLogin() {
        val splash = launch<SplashAct>()
        await("protocol dialog") { dialog() is UserProtocolDialog && dialog()!!.isShowing }
        val protocol = dialog()!!
        // The protocol link opens a MaterialDialog over the protocol dialog, which stays usable
        // after that dialog is dismissed.
        protocol.findViewById<TextView>(R.id.user_protocol).performClick()
        assertTrue(dialog() is MaterialDialog && dialog()!!.isShowing)
        dialog()!!.dismiss()
        protocol.findViewById<TextView>(R.id.positive).performClick()
        assertEquals(true, SpUtils.getInstance()!!.getBoolean("UserProtocol", false))
        awaitStarted(LoginAct::class.java)
        assertTrue(!splash.isFinishing)
    }

    @Test
    fun decliningTheProtocolFinishes() {
        val splash = launch<SplashAct>()
        await("protocol dialog") { dialog() is UserProtocolDialog }
        dialog()!!.findViewById<TextView>(R.id.negative).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acceptedProtocolWithoutTokenGoesToLogin() {
        SpUtils.getInstance()!!.putBoolean("UserProtocol", true)
        launch<SplashAct>()
        awaitStarted(LoginAct::class.java)
    }

    @Test
    fun tokenTheServerRefusesGoesToLogin() {
        // No user holds this token, so the backend's token check answers isValid false.
        SpUtils.getInstance()!!.putString("token", "expired")
        val splash = launch<SplashAct>()
        awaitStarted(LoginAct::class.java)
        assertTrue(splash.isFinishing)
    }
}
