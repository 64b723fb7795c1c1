/*
 * Checks MainActivity's four bottom tabs and its back key. Each tab's custom view holds a title
 * and an icon. The selected tab shows its _selected mipmap and RedLight text, and the others show
 * the plain mipmap and gray. Selecting a tab moves the view pager to the same index. A first back
 * press only toasts, and a second one finishes the activity.
 */
package com.telriro.groupbuy

import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telriro.groupbuy.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    @Test
    fun tabsFollowSelectionAndBackTwiceExits() {
        loggedIn()
        val main = launch<MainActivity>()
        fun tab(i: Int) = main.tablayout.getTabAt(i)!!.customView!!
        // Robolectric's shadow of the drawable gives the mipmap resource it was created from.
        fun icon(i: Int) = shadowOf(tab(i).findViewById<ImageView>(R.id.img).drawable).createdFromResId
        fun color(i: Int) = tab(i).findViewById<TextView>(R.id.title).currentTextColor
        val red = ContextCompat.getColor(main, R.color.RedLight)
        val gray = ContextCompat.getColor(main, R.color.gray)

        assertEquals(listOf("主页", "分类", "订单", "我的"), (0..3).map { tab(it).findViewById<TextView>(R.id.title).text.toString() })
        assertEquals(listOf(R.mipmap.home_selected, R.mipmap.category, R.mipmap.cart, R.mipmap.my), (0..3).map(::icon))
        assertEquals(red, color(0))

        main.tablayout.getTabAt(3)!!.select()
        assertEquals(3, main.viewpager.currentItem)
        assertEquals(listOf(R.mipmap.home, R.mipmap.category, R.mipmap.cart, R.mipmap.my_selected), (0..3).map(::icon))
        assertEquals(listOf(gray, red), listOf(color(0), color(3)))

        // onKeyDown is called directly, and the two presses come right after each other.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出", toast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
