/*
 * Checks the paged goods lists: the home recommend tab and the recommend, new-user and search
 * screens. The checks cover how these lists load every page, retry a lost page and refresh.
 * awaitAllPages() lays a list out until its ids match and load-more reaches End. retryLostPage()
 * makes page 2 fail offline, taps the failed footer and waits for all pages again. pullToRefresh()
 * calls the swipe layout's listener the way a swipe would.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.activity.NewUserGoodsAct
import com.telriro.groupbuy.activity.RecommendGoodsAct
import com.telriro.groupbuy.activity.SearchGoodsAct
import com.telriro.groupbuy.adapter.GoodsListAdapter
import com.telriro.groupbuy.fragment.GoodsListFra
import com.telriro.groupbuy.fragment.HomeFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class GoodsListsTest : AppTest() {
    private fun awaitAllPages(list: RecyclerView, ids: List<Int>): GoodsListAdapter {
        val adapter = list.adapter as GoodsListAdapter
        // Layout runs on every poll so the list binds rows as data arrives. The wait ends only
        // when the ids equal the expected ones in order and load-more reports End.
        await("pages of $ids") {
            layout(list)
            adapter.data.map { it.id } == ids && adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End
        }
        return adapter
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The first recommend tab of the home page, with its first page shown. */
    private fun recommendTab(): GoodsListFra {
        val home = launch<MainActivity>().supportFragmentManager.fragments.filterIsInstance<HomeFra>().single()
        // The home fragment's child tabs appear asynchronously. The wait is for both of them, and
        // the first is returned.
        await("recommend tabs") { home.childFragmentManager.fragments.filterIsInstance<GoodsListFra>().size == 2 }
        return home.childFragmentManager.fragments.filterIsInstance<GoodsListFra>().first()
    }

    /** Pulls the list down, as a swipe does; the spinner shows until the answer. */
    private fun GoodsListFra.pullToRefresh(): SwipeRefreshLayout {
        val swipe = mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.isRefreshing = true
        // Setting isRefreshing from code fires no callback, so the private mListener field is read
        // by reflection and its onRefresh is called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    /** Page 2 of the list opened, lost to the network, fails its footer; a tap on it asks for that page again. */
    private fun retryLostPage(ids: List<Int>, open: () -> RecyclerView): RecyclerView {
        lateinit var list: RecyclerView
        // Only requests whose page query parameter is 2 fail. The list is opened inside the block
        // so that its first page loads and its second is lost.
        offline({ it.url.queryParameter("page") == "2" }) {
            list = open()
            await("lost page") { layout(list); (list.adapter as GoodsListAdapter).loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        }
        // The last adapter item is the load-more footer. Clicking it in the Fail state asks for
        // page 2 again, now online.
        list.row(list.adapter!!.itemCount - 1).performClick()
        awaitAllPages(list, ids)
        return list
    }

    @Test
    fun recommendTabsShowNewUserPricesAndBannerRowsAndRefresh() {
        loggedIn(shopped = false)
        val tab = recommendTab()
        val list = tab.mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        awaitAllPages(list, listOf(1, 2, 4, 5, 7))
        // Row 3 shows the new-user price 1 with its reward, row 0 shows the regular price 39.9,
        // and row 2 carries a banner image.
        assertEquals(listOf("1", "最高得1元"), listOf(R.id.tv_now_price, R.id.tv_reward).map { list.row(3).text(it) })
        assertEquals(listOf("39.9", "最高得9元"), listOf(R.id.tv_now_price, R.id.tv_reward).map { list.row(0).text(it) })
        assertNotNull(list.row(2).findViewById<ImageView>(R.id.iv_banner))

        val swipe = tab.pullToRefresh()
        await("refreshed") { !swipe.isRefreshing }
        // After the refresh only the first page is kept: ids 1, 2, 4 and 5, without the 7 that
        // came with page 2.
        assertEquals(listOf(1, 2, 4, 5), (list.adapter as GoodsListAdapter).data.map { it.id })
    }

    @Test
    fun listsPageOnOverALostConnectionOpenTheDetailAndSearchAgain() {
        loggedIn()
        val row = retryLostPage(listOf(1, 2, 3, 5, 7)) { launch<RecommendGoodsAct>().findViewById(R.id.recyclerView) }.row(0)
        assertEquals(listOf("39.9", "原价:¥59.9", "最高得9元"), listOf(R.id.tv_now_price, R.id.tv_old_price, R.id.tv_reward).map { row.text(it) })
        row.performClick()
        // Clicking row 0 starts the detail for goods id 1.
        assertEquals(1, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))
        retryLostPage(listOf(3, 5)) { launch<NewUserGoodsAct>().findViewById(R.id.recyclerView) }
        val search = retryLostPage(listOf(7)) { launch<SearchGoodsAct>(Intent().putExtra("keyword", "橙")).findViewById(R.id.recyclerView) }
        val field = search.rootView.findViewById<EditText>(R.id.et_search)
        field.setText(" ")
        // A blank keyword is refused with a toast. The keyword 果 then reloads the same list, which
        // ends with only id 1.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入您想要搜索的内容", toast())
        field.setText("果")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitAllPages(search, listOf(1))
        lateinit var tab: GoodsListFra
        retryLostPage(listOf(1, 2, 4, 5, 7)) { recommendTab().also { tab = it }.mRootView.findViewById(R.id.recyclerView) }
        // A refresh with every request offline must still end the spinner.
        offline { tab.pullToRefresh().let { swipe -> await("refresh to end") { !swipe.isRefreshing } } }
    }
}
