/*
 * Covers the 我的 tab of MainActivity (tab index 3) and the screens it opens. The first test waits
 * for MeFra's root view to fill from the backend, then clicks each entry and reads the started
 * intent and its extras. The second pages through the favourites, removes the first one and opens
 * the next. The third opens AccountDetailAct with the sums as extras and counts the entries in its
 * four typed lists.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.activity.AccountDetailAct
import com.telriro.groupbuy.activity.AddressAct
import com.telriro.groupbuy.activity.FavoriteGoodsAct
import com.telriro.groupbuy.activity.GeneralOrderAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.adapter.AccountDetailAdapter
import com.telriro.groupbuy.adapter.FavoriteGoodsAdapter
import com.telriro.groupbuy.fragment.InsideAccountDetailFra
import com.telriro.groupbuy.fragment.MeFra
import org.junit.Assert.assertEquals
import org.junit.Test

/** The me tab and what it leads to: orders, address, favourites and the account. */
class MeTest : AppTest() {
    @Test
    fun meShowsTheUserAndOpensEachEntry() {
        val user = loggedIn()
        val main = launch<MainActivity>()
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(3)!!.select()
        val root = main.supportFragmentManager.fragments.filterIsInstance<MeFra>().single().mRootView
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        // The fields fill only once the backend answers, so the test polls until both the name and
        // the sum are set.
        await("user") { text(R.id.tv_nickname).isNotEmpty() && text(R.id.tv_sum).isNotEmpty() }
        // These match the backend's user info and the account of a user seeded as having shopped:
        // id 1 gives the invite code GB1001, and the sums are 128.5 and 66.
        assertEquals(listOf("用户${user.mobile}", "邀请码: GB${1000 + user.id}", "128.5\n累计收益(元)", "66\n可提现金额(元)"),
            listOf(R.id.tv_nickname, R.id.tv_my_code, R.id.tv_sum, R.id.tv_amount).map(::text))

        // Each order entry passes its position as the index extra, from 0 for all orders to 3 for
        // completed ones.
        listOf(R.id.tv_all_orders, R.id.tv_wait_send, R.id.tv_sent, R.id.tv_done).forEachIndexed { index, id ->
            root.findViewById<View>(id).performClick()
            assertEquals(index, awaitStarted(GeneralOrderAct::class.java).getIntExtra("index", -1))
        }
        root.findViewById<View>(R.id.tv_address).performClick()
        awaitStarted(AddressAct::class.java)
        root.findViewById<View>(R.id.tv_favorite).performClick()
        awaitStarted(FavoriteGoodsAct::class.java)
        root.findViewById<View>(R.id.ll_account).performClick()
        val account = awaitStarted(AccountDetailAct::class.java)
        assertEquals(listOf("128.5", "66"), listOf(account.getStringExtra("sum"), account.getStringExtra("amount")))
    }

    @Test
    fun favouritesPageRemoveAndOpen() {
        loggedIn()
        val list = launch<FavoriteGoodsAct>().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as FavoriteGoodsAdapter
        // A shopped user holds favourites 1, 2, 3, 5 and 7, and the backend pages four at a time.
        // So page one gives 1, 2, 3 and 5, page two gives only 7, and loading then ends.
        await("favourites") {
            layout(list)
            adapter.data.map { it.id } == listOf(1, 2, 3, 5, 7) && adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End
        }
        assertEquals("¥39.9", list.row(0).findViewById<TextView>(R.id.tv_now_price).text.toString())
        list.row(0).findViewById<View>(R.id.delete).performClick()
        await("removed") { layout(list); adapter.data.map { it.id } == listOf(2, 3, 5, 7) }
        list.row(0).performClick()
        // With goods 1 removed, the first row is goods 2, and its id travels as the extra.
        assertEquals(2, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))
    }

    @Test
    fun accountDetailShowsTheSumsAndEachTypeOfEntry() {
        loggedIn()
        val act = launch<AccountDetailAct>(Intent().putExtra("sum", "128.5").putExtra("amount", "66"))
        assertEquals("128.5\n累计收益(元)", act.findViewById<TextView>(R.id.tv_sum).text.toString())
        assertEquals(4, act.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        fun entries(type: Int) = (act.supportFragmentManager.fragments.filterIsInstance<InsideAccountDetailFra>()
            .single { it.status == type }.mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter as AccountDetailAdapter).data
        // Type 0 lists every entry, so the four seeded entries split as 4 in all, two rewards of
        // type 1, one purchase of type 2 and one withdrawal of type 3.
        await("entries") { (0..3).map { entries(it).size } == listOf(4, 2, 1, 1) }
        assertEquals("提现", entries(3).single().description)
    }
}
