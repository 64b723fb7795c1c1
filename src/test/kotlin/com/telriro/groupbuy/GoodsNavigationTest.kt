/*
 * Checks the category tab. Selecting the second main tab shows GoodsNavigationFra, whose class
 * list expands a group's subcategories in place and whose goods list follows the chosen
 * subcategory. A second click on an expanded group collapses it back to two rows.
 */
package com.telriro.groupbuy

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.MainActivity
import com.telriro.groupbuy.adapter.ClassGoodsAdapter
import com.telriro.groupbuy.fragment.GoodsNavigationFra
import org.junit.Assert.assertEquals
import org.junit.Test

class GoodsNavigationTest : AppTest() {
    @Test
    fun groupsExpandAndASubCategoryListsItsGoods() {
        loggedIn()
        val main = launch<MainActivity>()
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val root = main.supportFragmentManager.fragments.filterIsInstance<GoodsNavigationFra>().single().mRootView
        val classes = root.findViewById<RecyclerView>(R.id.rv_class)
        // Every row of the class list is read as a TextView, group heads and subcategories alike.
        fun titles() = (0 until classes.adapter!!.itemCount).map { (classes.row(it) as TextView).text.toString() }
        awaitRows(classes, 2)
        assertEquals(listOf("水果生鲜", "粮油副食"), titles())
        classes.row(1).performClick()
        awaitRows(classes, 4)
        assertEquals(listOf("水果生鲜", "粮油副食", "大米", "牛奶"), titles())

        // After the expansion, row 3 is 牛奶, and its goods list holds only goods id 3.
        classes.row(3).performClick()
        val goods = root.findViewById<RecyclerView>(R.id.rv_goods)
        await("milk goods") { layout(goods); (goods.adapter as ClassGoodsAdapter).data.map { it.id } == listOf(3) }
        assertEquals("¥49.0", goods.row(0).findViewById<TextView>(R.id.tv_goods_online_price).text.toString())
        goods.row(0).performClick()
        assertEquals(3, awaitStarted(GroupDetailAct::class.java).getIntExtra("id", 0))

        classes.row(1).performClick()
        awaitRows(classes, 2)
    }
}
