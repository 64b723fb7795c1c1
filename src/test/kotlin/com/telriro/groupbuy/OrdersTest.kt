package com.telriro.groupbuy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.activity.GeneralOrderDetailAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.fragment.InsideGroupOrderFra
import com.telriro.groupbuy.fragment.OrdersFra
import org.junit.Assert.assertEquals
import org.junit.Test

class OrdersTest : AppTest() {
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun labels(list: RecyclerView) = (0 until (list.adapter as com.telriro.groupbuy.adapter.GroupOrderAdapter).data.size)
        .map { list.row(it).run { listOf(text(R.id.tv_order_state), text(R.id.tv_group_again), text(R.id.tv_order_des)) } }

    @Test
    fun groupOrdersListByStatusWithTheirLabelsAndActions() {
        loggedIn()
        val main = launch<MainActivity>()
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        val orders = main.supportFragmentManager.fragments.filterIsInstance<OrdersFra>().single()
        await("four tabs") { orders.childFragmentManager.fragments.filterIsInstance<InsideGroupOrderFra>().size == 4 }
        fun list(status: Int) = orders.childFragmentManager.fragments.filterIsInstance<InsideGroupOrderFra>()
            .single { it.status == status }.mRootView.findViewById<RecyclerView>(R.id.recyclerView)

        await("all orders") { layout(list(0)); (list(0).adapter as com.telriro.groupbuy.adapter.GroupOrderAdapter).data.size == 6 }
        awaitRows(list(1), 2)
        assertEquals(listOf(listOf("正在拼团", "邀请好友", "")), labels(list(1)))
        await("lost groups") { layout(list(2)); labels(list(2)).size == 2 }
        assertEquals(listOf(listOf("拼团结束", "查看结果", "拼团状态：已结束"), listOf("拼不到", "继续拼团", "拼中买家状态：已收货")), labels(list(2)))
        await("won groups") { layout(list(3)); labels(list(3)).size == 2 }
        assertEquals(listOf(listOf("拼团成功", "订单详情", "补差价截止："), listOf("拼团成功", "订单详情", "订单状态：已收货")), labels(list(3)))

        list(3).row(1).findViewById<View>(R.id.tv_group_again).performClick()
        val detail = awaitStarted(GeneralOrderDetailAct::class.java)
        assertEquals("订单状态：已收货", detail.getStringExtra("order_state"))
        list(2).row(1).findViewById<View>(R.id.tv_group_again).performClick()
        assertEquals(2, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))

        list(2).row(0).findViewById<View>(R.id.tv_group_again).performClick()
        val tabs = orders.mRootView.findViewById<TabLayout>(R.id.tablayout)
        await("result viewed") {
            tabs.getTabAt(0)!!.select()
            tabs.getTabAt(2)!!.select()
            layout(list(2))
            labels(list(2)).first()[0] == "拼不到"
        }
    }
}
