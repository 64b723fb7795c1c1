/*
 * Tests the orders tab of MainActivity (tab index 2), whose OrdersFra holds four
 * InsideGroupOrderFra lists keyed by status 0 to 3. Helpers select the tab, wait for the four
 * lists, find a list by status and read each row's state, action and description labels. The main
 * test checks the labels in each list, a recycled row, what the action buttons open, viewing a
 * result, and refreshing a fully paged list. The second test repeats the view-result flow after
 * the activity is recreated.
 */
package com.telriro.groupbuy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.activity.GeneralOrderDetailAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.adapter.GroupOrderAdapter
import com.telriro.groupbuy.fragment.InsideGroupOrderFra
import com.telriro.groupbuy.fragment.OrdersFra
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class OrdersTest : AppTest() {
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.labels() = listOf(text(R.id.tv_order_state), text(R.id.tv_group_again), text(R.id.tv_order_des))

    private fun labels(list: RecyclerView) = (0 until (list.adapter as GroupOrderAdapter).data.size).map { list.row(it).labels() }

    /** The orders tab of the main screen, its four lists made. */
    private fun orders(main: MainActivity): OrdersFra {
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        val orders = main.supportFragmentManager.fragments.filterIsInstance<OrdersFra>().single()
        // Lists are looked up among OrdersFra's child fragments, so the test waits until all four
        // exist before any single() lookup.
        await("four tabs") { orders.childFragmentManager.fragments.filterIsInstance<InsideGroupOrderFra>().size == 4 }
        return orders
    }

    /**
     * single() throws unless exactly one child has that status.
     */
    private fun OrdersFra.list(status: Int) = childFragmentManager.fragments.filterIsInstance<InsideGroupOrderFra>()
        .single { it.status == status }.mRootView.findViewById<RecyclerView>(R.id.recyclerView)

    private fun awaitOrders(list: RecyclerView, count: Int) =
        await("$count orders") { layout(list); (list.adapter as GroupOrderAdapter).data.size == count }

    /** "查看结果" on the first lost group; the lost groups' tab, selected again, shows the result. */
    private fun OrdersFra.viewResult() {
        awaitOrders(list(2), 2)
        list(2).row(0).findViewById<View>(R.id.tv_group_again).performClick()
        val tabs = mRootView.findViewById<TabLayout>(R.id.tablayout)
        // Leaving the tab and selecting it again reloads the list. This repeats until the answer
        // to the click is in and the first row, the status 2 order, shows the viewed label.
        await("result viewed") {
            tabs.getTabAt(0)!!.select()
            tabs.getTabAt(2)!!.select()
            layout(list(2))
            labels(list(2)).first()[0] == "拼不到"
        }
    }

    @Test
    fun groupOrdersListByStatusWithTheirLabelsAndActions() {
        loggedIn()
        val orders = orders(launch<MainActivity>())
        // The backend files group statuses 1 to 6 under tab 0, status 1 under tab 1, statuses 2
        // and 4 under tab 2, and statuses 3 and 5 under tab 3. With pages of four, the six orders
        // of tab 0 need a second page.
        awaitOrders(orders.list(0), 6)
        awaitRows(orders.list(1), 2)
        assertEquals(listOf(listOf("正在拼团", "邀请好友", "")), labels(orders.list(1)))
        awaitOrders(orders.list(2), 2)
        // Status 2, not yet viewed, offers 查看结果; status 4 is viewed when seeded and so reads 拼不到
        // with 继续拼团.
        assertEquals(listOf(listOf("拼团结束", "查看结果", "拼团状态：已结束"), listOf("拼不到", "继续拼团", "拼中买家状态：已收货")), labels(orders.list(2)))
        awaitOrders(orders.list(3), 2)
        assertEquals(listOf(listOf("拼团成功", "订单详情", "补差价截止："), listOf("拼团成功", "订单详情", "订单状态：已收货")), labels(orders.list(3)))

        // A recycled row that showed a closed group shows an ongoing one, viewed or not, with its own labels only.
        val all = orders.list(0)
        val adapter = all.adapter as GroupOrderAdapter
        val closed = adapter.data.indexOfFirst { it.status == 6 }
        val ongoing = adapter.data.indexOfFirst { it.status == 1 }
        layout(all)
        val row = all.findViewHolderForAdapterPosition(closed) as BaseViewHolder
        // Before each pass the row is bound to the closed order, and the ongoing order is seeded
        // unviewed, so only is_view decides its action label.
        for (viewed in listOf(false, true)) {
            adapter.bindViewHolder(row, closed)
            adapter.data[ongoing].is_view = viewed
            adapter.bindViewHolder(row, ongoing)
            assertEquals(listOf("正在拼团", if (viewed) "继续拼团" else "邀请好友", ""), row.itemView.labels())
        }

        orders.list(3).row(1).findViewById<View>(R.id.tv_group_again).performClick()
        val detail = awaitStarted(GeneralOrderDetailAct::class.java)
        assertEquals("订单状态：已收货", detail.getStringExtra("order_state"))
        // Row 1 of the lost groups is the status 4 order, seeded with goods[4 % 3], whose id is 2.
        orders.list(2).row(1).findViewById<View>(R.id.tv_group_again).performClick()
        assertEquals(2, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))

        orders.viewResult()
        // Paged to its end, then refreshed, the list of all orders pages from its start again.
        settle()
        await("all pages") { layout(all); adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        orders.mRootView.findViewById<TabLayout>(R.id.tablayout).getTabAt(0)!!.select()
        settle()
        // After the refresh, only a list that restarts at page one gets back to exactly six
        // orders: four, then two more.
        awaitOrders(all, 6)
    }

    @Test
    fun afterARestoreTheTabsRefreshTheListsShown() {
        loggedIn()
        // recreate() rebuilds the activity from its saved state, so the order fragments here are
        // restored rather than newly added.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        orders(main).viewResult()
    }
}
