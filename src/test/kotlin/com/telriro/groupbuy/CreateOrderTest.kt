/*
 * Drives the order screen end to end under Robolectric. Each case opens a goods detail, clicks a
 * buy button, submits the product dialog and builds CreateOrderAct from the intent that the submit
 * started. It then checks prices, coupons and the pay dialogs. order() does that setup,
 * payByWechat() presses the WeChat button and waits for the order id that the pre-pay sets, and
 * returnFromWechat() pauses and resumes the screen the way coming back from the payment app does.
 * The logged-in user's orders and the shop's order status come from AppTest and are read after
 * each payment.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.telriro.groupbuy.activity.CreateOrderAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.dialog.DialogFreeGroup
import com.telriro.groupbuy.dialog.DialogPayPattern
import com.telriro.groupbuy.dialog.DialogPayResult
import com.telriro.groupbuy.dialog.DialogProduct
import com.telriro.groupbuy.dialog.DialogShare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.util.Locale

class CreateOrderTest : AppTest() {
    /** The order screen as the buy dialog of that goods opens it. */
    private fun order(goods: Int, button: Int, choose: DialogProduct.() -> Unit = {}): ActivityController<CreateOrderAct> {
        val detail = launch<GroupDetailAct>(Intent().putExtra("id", goods))
        await("goods $goods") { detail.findViewById<TextView>(R.id.tv_goods_name).text.isNotEmpty() }
        detail.findViewById<View>(button).performClick()
        val dialog = dialog() as DialogProduct
        dialog.choose()
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        // awaitStarted yields the intent that the dialog's submit started. The screen is built
        // from it and set up here so that the caller holds its controller for a later pause and
        // resume.
        val controller = Robolectric.buildActivity(CreateOrderAct::class.java, awaitStarted(CreateOrderAct::class.java)).setup()
        // Waits until both the goods name and the address are non-empty, so every field read
        // afterwards is already bound.
        await("order screen") { listOf(R.id.goods_name, R.id.user_address).all { controller.get().text(it).isNotEmpty() } }
        return controller
    }

    private fun CreateOrderAct.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CreateOrderAct.payByWechat(): String {
        findViewById<View>(R.id.go_pay).performClick()
        val pattern = dialog() as DialogPayPattern
        pattern.findViewById<View>(R.id.bt_wx_pay).performClick()
        // An empty orderId means no pre-pay answer yet. The wait ends once the pre-pay has set it.
        await("pre-pay") { orderId != "" }
        // By the time the order id is set, the pattern dialog must already be dismissed.
        assertFalse(pattern.isShowing)
        return orderId
    }

    private fun ActivityController<CreateOrderAct>.returnFromWechat(): DialogPayResult {
        // Pausing and then resuming stands for leaving to the WeChat app and coming back. The
        // result dialog is expected only after that resume.
        pause().resume()
        await("pay result") { dialog() is DialogPayResult }
        return dialog() as DialogPayResult
    }

    @Test
    fun payingByWechatShowsTheResultOnReturn() {
        val user = loggedIn()
        // Goods 3 is bought alone with quantity 2. At ¥ 69.0 each, that gives the 138 checked
        // below.
        val controller = order(3, R.id.tv_single_buy) { findViewById<EditText>(R.id.et_sku_quantity_input).setText("2") }
        val act = controller.get()
        assertEquals(listOf("纯牛奶整箱", "数量: 2", "¥ 69.0", "张三", "广东省 广州市 天河区 体育西路1号"),
            listOf(R.id.goods_name, R.id.goods_num, R.id.goods_price, R.id.user_name, R.id.user_address).map { act.text(it) })
        // The coupon box turns checked only after an answer, so it is awaited. With the coupon the
        // total is 133, which is 5 less than 2 × 69.0.
        await("coupon") { act.findViewById<CheckBox>(R.id.use_coupon).isChecked }
        assertEquals("付款合计: ¥ 133", act.text(R.id.pay_money))
        act.findViewById<CheckBox>(R.id.use_coupon).performClick()
        // Unchecking removes the discount, so the total returns to 138.0. This text keeps one
        // decimal where the discounted total had none.
        assertEquals("付款合计: ¥ 138.0", act.text(R.id.pay_money))

        act.findViewById<View>(R.id.go_pay).performClick()
        (dialog() as DialogPayPattern).findViewById<View>(R.id.bt_qkd_pay).performClick()
        // Choosing 趣看点 payment for a user without it enabled only shows a refusing toast.
        assertEquals("不支持使用趣看点支付", toast())
        val unpaid = act.payByWechat()
        // The shop holds status 0 for an order that was pre-paid but never marked paid, while the
        // user's last order already records 138 to pay.
        assertEquals(0, shop.orderStatus(unpaid))
        assertEquals("138", user.orders.last()["pay"])
        // After an unpaid return, the result dialog's back button finishes the order screen.
        controller.returnFromWechat().findViewById<View>(R.id.btn_back).performClick()
        assertTrue(act.isFinishing)

        val again = order(3, R.id.tv_single_buy)
        // A second order of the same goods is marked paid on the shop before the return. Back then
        // starts MainActivity as well as finishing the screen.
        shop.markPaid(again.get().payByWechat())
        again.returnFromWechat().findViewById<View>(R.id.btn_back).performClick()
        awaitStarted(MainActivity::class.java)
        assertTrue(again.get().isFinishing)
    }

    @Test
    fun qkdPayCreatesTheOrderOnceTheServerEnablesIt() {
        // The user flag alone does not show the option. The screen's enableQkdPay turns true
        // asynchronously, so it is awaited before the pay dialog is opened.
        loggedIn().qkdPay = true
        val act = order(2, R.id.tv_single_buy).get()
        await("qkd enabled") { act.enableQkdPay }
        act.findViewById<View>(R.id.go_pay).performClick()
        val pattern = dialog() as DialogPayPattern
        // The button label carries the payable ratio, here 30.0%.
        assertEquals("趣看点支付 ( 可支付比例30.0% ) ", pattern.findViewById<TextView>(R.id.bt_qkd_pay).text.toString())
        pattern.findViewById<View>(R.id.bt_qkd_pay).performClick()
        // A non-empty order id shows that the 趣看点 order was created.
        await("qkd order") { act.orderId != "" }
        assertFalse(pattern.isShowing)
    }

    @Test
    fun aDistributorOpeningAGroupLeadsItAndSharesThePoster() {
        val user = loggedIn()
        // Goods no longer sold: the leader entry shows, but leads nowhere without the goods.
        val gone = launch<CreateOrderAct>(Intent().putExtra("id", 99).putExtra("type", "开团"))
        val goneLeader = gone.findViewById<TextView>(R.id.become_group_leader)
        await("leader entry") { goneLeader.visibility == View.VISIBLE }
        goneLeader.performClick()

        // Goods 3 is opened as group leader with the deposit chosen. The price shown is the
        // deposit, ¥ 6.0, not the ¥ 69.0 unit price.
        val act = order(3, R.id.tv_open_group) { findViewById<RadioButton>(R.id.pay_deposit).isChecked = true }.get()
        assertEquals("¥ 6.0", act.text(R.id.goods_price))
        val leader = act.findViewById<TextView>(R.id.become_group_leader)
        // Waits for both the leader entry and the auto-checked coupon. The coupon is then
        // unchecked so that the amount paid stays 6.
        await("leader entry") { leader.visibility == View.VISIBLE && act.findViewById<CheckBox>(R.id.use_coupon).isChecked }
        act.findViewById<CheckBox>(R.id.use_coupon).performClick()
        leader.performClick()
        // Becoming leader places the order and, on success, shows DialogFreeGroup.
        await("free group") { dialog() is DialogFreeGroup }
        assertEquals("6", user.orders.last()["pay"])
        val free = dialog()!!
        assertEquals("开团成功，邀请5位好友参团即可免单", free.findViewById<TextView>(R.id.tv_detail).text.toString())
        // Inviting dismisses the free-group dialog and opens DialogShare.
        free.findViewById<View>(R.id.bt_invite).performClick()
        val share = dialog() as DialogShare
        assertFalse(free.isShowing)
        share.findViewById<View>(R.id.create_poster).performClick()
        // Creating a poster opens another dialog over DialogShare. That dialog's only ImageView
        // carries in its content description a poster URL built from goods id 3 and the user id.
        await("poster") { dialog() !is DialogShare }
        assertEquals("https://shop.example/static/poster/3_${user.id}.png", dialog()!!.window!!.decorView.all(ImageView::class.java).single().contentDescription)
        // Cancelling the share dialog finishes the order screen too.
        share.findViewById<View>(R.id.cancel_button).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun groupPricesFollowPaymentAndNewUserRulesWhateverTheLocale() {
        loggedIn(shopped = false)
        val locale = Locale.getDefault()
        // With this locale, a price formatted by the default locale would show a comma. The dots
        // in the expected totals rule that out.
        Locale.setDefault(Locale.GERMANY) // a comma as the decimal separator
        // The finally block restores the default locale even if an order fails, so later tests run
        // with the default.
        val prices = try {
            listOf(false, true).map { full ->
                val act = order(3, R.id.tv_open_group) { findViewById<RadioButton>(if (full) R.id.pay_full else R.id.pay_deposit).isChecked = true }.get()
                listOf(act.text(R.id.pay_money), act.findViewById<View>(R.id.become_group_leader).visibility)
            }
        } finally {
            Locale.setDefault(locale)
        }
        // For a user who has not shopped, the deposit totals 3.0 and full payment totals 9.9. The
        // leader entry is hidden in both cases.
        assertEquals(listOf(listOf("付款合计: ¥ 3.0", View.GONE), listOf("付款合计: ¥ 9.9", View.GONE)), prices)
    }
}
