/*
 * Checks the order list screen: its tabs filter orders by status, a row opens the order detail,
 * and a detail destroyed before its answer arrives is handled. states() finds the tab fragment for
 * one status, lays out its list and reads each row's state label. The detail is then launched from
 * the intent that the row click started.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.groupbuy.activity.GeneralOrderAct
import com.telriro.groupbuy.activity.GeneralOrderDetailAct
import com.telriro.groupbuy.adapter.GeneralOrderAdapter
import com.telriro.groupbuy.fragment.InsideGeneralOrderFra
import kotlinx.android.synthetic.main.activity_general_order.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class GeneralOrderTest : AppTest() {
    private fun GeneralOrderAct.states(status: Int): List<String> {
        val list = supportFragmentManager.fragments.filterIsInstance<InsideGeneralOrderFra>().single { it.status == status }
            .mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        // The row count comes from the adapter's data, so the check covers every loaded order, not
        // only the rows already laid out.
        val rows = (list.adapter as GeneralOrderAdapter).data.size
        layout(list)
        return (0 until rows).map { list.row(it).findViewById<TextView>(R.id.tv_order_state).text.toString() }
    }

    @Test
    fun ordersOpenAtTheirTabAndADetailShowsTheOrder() {
        val user = loggedIn()
        val act = launch<GeneralOrderAct>(Intent().putExtra("index", 3))
        // The index extra must be the pager's current item as soon as the screen opens.
        assertEquals(3, act.viewpager.currentItem)
        await("orders") { act.states(3) == listOf("已完成") && act.states(1) == listOf("待发货", "待自提") }
        assertEquals(listOf("待发货"), act.states(2))
        // Tab 0 lists 4 orders, while tabs 1 to 3 hold the 2, 1 and 1 orders checked above.
        assertEquals(4, act.states(0).size)

        val done = act.supportFragmentManager.fragments.filterIsInstance<InsideGeneralOrderFra>().single { it.status == 3 }
            .mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        done.row(0).performClick()
        val intent = awaitStarted(GeneralOrderDetailAct::class.java)
        assertEquals("已完成", intent.getStringExtra("order_state"))
        val detail = launch<GeneralOrderDetailAct>(intent)
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        await("order detail") { text(R.id.goods_name).isNotEmpty() }
        val id = intent.getIntExtra("id", 0)
        // The order number and the waybill number both embed the order id that the row put into
        // the intent.
        assertEquals(listOf("GB2026$id", "张三", user.mobile, "广东省 广州市 天河区 体育西路1号", "海南香蕉", "数量: 1",
            "已付款: ¥19.9", "订单状态: 已完成", "快递公司: 中通快递", "运单号: SF$id"),
            listOf(R.id.tv_order_no, R.id.user_name, R.id.user_telephone, R.id.user_address, R.id.goods_name, R.id.goods_num,
                R.id.pay_money, R.id.order_state, R.id.logistics_name, R.id.logistics_order_no).map(::text))
        detail.findViewById<View>(R.id.back).performClick()
        assert(detail.isFinishing)

        // A detail left before its answer: the backend, held busy, answers only once the screen is
        // gone, and the late answer is handled without it.
        synchronized(shop) { Robolectric.buildActivity(GeneralOrderDetailAct::class.java, intent).setup().destroy() }
        // The answer held back by the lock arrives after destroy. settle is called so that it is
        // handled before the test ends.
        settle()
    }
}
