/*
 * Checks the home tab of MainActivity: its texts, banner, guide and rule buttons, quality goods,
 * list tabs and search, and the new-user coupon dialog. home() launches the main screen and waits
 * for the group count text, which marks that the home answer is bound. Each click is followed by
 * awaitStarted or toast to read where it led.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sunfusheng.marqueeview.MarqueeView
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.activity.NewUserGoodsAct
import com.telriro.groupbuy.activity.RecommendGoodsAct
import com.telriro.groupbuy.activity.SearchGoodsAct
import com.telriro.groupbuy.activity.WebViewAct
import com.telriro.groupbuy.dialog.DialogNewUser
import com.telriro.groupbuy.fragment.HomeFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    private fun home(): HomeFra {
        val home = launch<MainActivity>().supportFragmentManager.fragments.filterIsInstance<HomeFra>().single()
        await("home data") { home.mRootView.findViewById<TextView>(R.id.tv_group_num).text.isNotEmpty() }
        return home
    }

    @Test
    fun homeShowsTheShopAndLeadsToItsPages() {
        loggedIn()
        val root = home().mRootView
        assertEquals("4人正在拼团中...", root.findViewById<TextView>(R.id.tv_group_num).text.toString())
        assertEquals("新用户首单立减，拼团不中全额退款", root.findViewById<MarqueeView>(R.id.notice_view).all(TextView::class.java).single().text.toString())

        // The banner view is searched for its single inner RecyclerView, whose items are then
        // clicked.
        val banner = root.findViewById<android.view.View>(R.id.banner).all(RecyclerView::class.java).single()
        awaitRows(banner, 2)
        banner.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first banner item opens its activity URL in WebViewAct.
        assertEquals("https://shop.example/activity/1", awaitStarted(WebViewAct::class.java).getStringExtra("url"))

        root.findViewById<ImageView>(R.id.iv_new_guide).performClick()
        // A user who has already shopped is refused the new-user guide with a toast.
        assertEquals("您不是新用户", toast())
        root.findViewById<ImageView>(R.id.iv_rule).performClick()
        assertEquals("https://shop.example/rule", awaitStarted(WebViewAct::class.java).getStringExtra("url"))

        val quality = root.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(quality, 4)
        // Item 2 of the quality list opens goods 3.
        quality.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(3, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))
        root.findViewById<TextView>(R.id.look_more).performClick()
        awaitStarted(RecommendGoodsAct::class.java)

        val tabs = root.findViewById<ViewPager>(R.id.viewpager).adapter!!
        assertEquals(listOf("热销", "新品"), (0 until tabs.count).map { tabs.getPageTitle(it).toString() })

        val search = root.findViewById<EditText>(R.id.et_search)
        search.setText("  ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入您想要搜索的内容", toast())
        search.setText(" 苹果 ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A blank keyword only toasts. The padded keyword is trimmed before it reaches
        // SearchGoodsAct.
        assertEquals("苹果", awaitStarted(SearchGoodsAct::class.java).getStringExtra("keyword"))
        // A user who has shopped is shown no coupon dialog.
        assertFalse(dialog() is DialogNewUser)
    }

    @Test
    fun aNewUserClaimsTheCouponOnceAndSeesNewUserGoods() {
        val user = loggedIn(shopped = false)
        val root = home().mRootView
        // A user who has not shopped gets DialogNewUser without any tap.
        await("coupon dialog") { dialog() is DialogNewUser && dialog()!!.isShowing }
        val coupon = dialog()!!
        coupon.findViewById<ImageView>(R.id.img).performClick()
        awaitToast("领取成功，10元优惠券已到账")
        assertFalse(coupon.isShowing)
        // The claim is recorded on the user as isgetcoupon 1.
        assertEquals(1, user.isgetcoupon)

        root.findViewById<ImageView>(R.id.iv_new_guide).performClick()
        awaitStarted(NewUserGoodsAct::class.java)
        home()
        // Opening home again makes no new dialog: the last one is still the dismissed coupon
        // dialog, so the coupon is offered once.
        assertTrue(dialog() === coupon)
    }

    @Test
    fun webPageShowsAUrlOrHtmlWithItsTitle() {
        val page = launch<WebViewAct>(Intent().putExtra("url", "https://shop.example/rule").putExtra("title", "规则"))
        // Robolectric's WebView shadow records the loaded url. An html extra is loaded as data
        // with a base URL instead.
        assertEquals("https://shop.example/rule", shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("规则", page.findViewById<TextView>(R.id.tv_title).text.toString())
        val html = launch<WebViewAct>(Intent().putExtra("html", "<p>详情</p>"))
        assertEquals("<p>详情</p>", shadowOf(html.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadDataWithBaseURL.data)
        html.findViewById<View>(R.id.back).performClick()
        // The back button finishes the web page.
        assertTrue(html.isFinishing)
    }
}
