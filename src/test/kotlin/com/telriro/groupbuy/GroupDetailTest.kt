/*
 * Checks the goods detail screen and its product dialog. The checks cover the fields shown,
 * favourites, the web detail page, and the rules for quantity and sku choice before an order is
 * submitted. detail() launches a goods and waits for its name, and open() clicks a buy button and
 * returns the DialogProduct it shows. choose() clicks one option in each sku row, and submit()
 * returns the CreateOrderAct intent whose extras carry the order.
 */
package com.telriro.groupbuy

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.groupbuy.activity.CreateOrderAct
import com.telriro.groupbuy.activity.FavoriteGoodsAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.WebViewAct
import com.telriro.groupbuy.dialog.DialogProduct
import kotlinx.android.synthetic.main.activity_group_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GroupDetailTest : AppTest() {
    private fun detail(id: Int): GroupDetailAct {
        val act = launch<GroupDetailAct>(Intent().putExtra("id", id))
        await("goods $id") { act.tv_goods_name.text.isNotEmpty() }
        return act
    }

    private fun open(button: View): DialogProduct {
        button.performClick()
        return dialog() as DialogProduct
    }

    private fun DialogProduct.quantity() = findViewById<EditText>(R.id.et_sku_quantity_input).text.toString()

    /** Picks the given option of each sku row. */
    private fun DialogProduct.choose(first: Int, second: Int) = listOf(R.id.sku1_recyclerView to first, R.id.sku2_recyclerView to second)
        .forEach { (id, position) -> findViewById<RecyclerView>(id).also { awaitRows(it, 2) }.row(position).performClick() }

    private fun DialogProduct.submit(): Intent {
        findViewById<View>(R.id.btn_submit).performClick()
        return awaitStarted(CreateOrderAct::class.java)
    }

    @Test
    fun detailShowsTheGoodsAndLeadsIntoBuying() {
        val user = loggedIn()
        val act = detail(1)
        assertEquals(listOf("精选红富士苹果", "¥39.9", "¥59.9", "库存: 120", "2人已参团"),
            listOf(act.tv_goods_name, act.tv_product_price, act.tv_online_price, act.tv_stock, act.tv_joined).map { it.text.toString() })
        // The online price is drawn struck through, as the old price.
        assertTrue(act.tv_online_price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        awaitRows(act.rv_team, 2)
        // The second team row shows that one more member is needed.
        assertEquals("还差1人", act.rv_team.row(1).findViewById<TextView>(R.id.tv_remain).text.toString())

        assertEquals("已收藏", act.tv_collect.text.toString())
        act.tv_collect.performClick()
        await("uncollected") { act.tv_collect.text.toString() == "收藏" }
        // After the tap, the user's favourites on the shop no longer hold goods 1.
        assertFalse(1 in user.favorites)

        act.tv_detail.performClick()
        val web = awaitStarted(WebViewAct::class.java)
        assertEquals("<p>精选红富士苹果</p><p>产地直发，坏果包赔</p>", web.getStringExtra("html"))
        assertEquals("精选红富士苹果", web.getStringExtra("title"))

        assertEquals(R.id.btn_sku_quantity_plus, open(act.tv_single_buy).findViewById<View>(R.id.btn_sku_quantity_plus).id)
        val join = open(act.rv_team.row(1).findViewById(R.id.tv_join))
        // Joining from a team row opens the dialog with type 参团 and a group size of 3.
        assertEquals("参团", join.type)
        assertEquals("3", join.findViewById<TextView>(R.id.group_num).text.toString())
        join.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting before any sku is chosen is refused with a toast.
        assertEquals("请选择商品规格", toast())
        join.choose(1, 0)
        join.choose(1, 1)
        val sku2 = join.findViewById<RecyclerView>(R.id.sku2_recyclerView)
        layout(sku2)
        // The last click's option is selected even though no sku matches that pair.
        assertTrue(sku2.row(1).isSelected)
        // No sku is 15斤 陕西: the earlier choice is not ordered in its place.
        join.findViewById<View>(R.id.btn_submit).performClick()
        // The dialog still shows because nothing was submitted.
        assertTrue(join.isShowing)
        join.choose(1, 0)
        val order = join.submit()
        // The extras hold goods 1, type 参团, quantity 1, full payment, group 502, member_num 0, and
        // sku 103 for the choice 1, 0.
        assertEquals(listOf(1, "参团", 1, true, "502", 0, "103"), listOf(order.getIntExtra("id", 0), order.getStringExtra("type"),
            order.getIntExtra("goods_num", 0), order.getBooleanExtra("payFull", false), order.getStringExtra("group_id"),
            order.getIntExtra("member_num", -1), order.getStringExtra("specs_id")))
    }

    @Test
    fun favouritesToggleOnTheServerAndShowInTheList() {
        loggedIn()
        val act = detail(8)
        assertEquals("收藏", act.tv_collect.text.toString())
        act.tv_collect.performClick()
        await("collected") { act.tv_collect.text.toString() == "已收藏" }
        val list = launch<FavoriteGoodsAct>().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for more than five rows so that row 5, the goods just collected, exists.
        await("favourites") { layout(list); list.adapter!!.itemCount > 5 }
        assertEquals("新疆红枣", list.row(5).findViewById<TextView>(R.id.tv_pro_name).text.toString())
    }

    @Test
    fun openingAGroupClimbsTheSizeLadderAndChoosesDeposit() {
        loggedIn()
        val group = open(detail(1).tv_open_group)
        // Opening a group starts the size at 5.
        assertEquals("5", group.quantity())
        val sizes = (1..8).map { group.findViewById<View>(R.id.btn_sku_quantity_plus).performClick(); group.quantity() }
        // Plus climbs 6, 7, 8, then jumps to 10, 20, 50 and 100, and stops at max_num 100.
        assertEquals(listOf("6", "7", "8", "10", "20", "50", "100", "100"), sizes)
        val down = (1..8).map { group.findViewById<View>(R.id.btn_sku_quantity_minus).performClick(); group.quantity() }
        // Minus walks the same ladder back down and then goes to 4. The three further presses
        // below end at the floor 2.
        assertEquals(listOf("50", "20", "10", "8", "7", "6", "5", "4"), down)
        repeat(3) { group.findViewById<View>(R.id.btn_sku_quantity_minus).performClick() }
        assertEquals("2", group.quantity())
        // A typed size is kept between 2 and max_num (100).
        val typed = listOf("150", "99999999999", "1").map { group.findViewById<EditText>(R.id.et_sku_quantity_input).setText(it); group.quantity() }
        // 150 and the overlong number both become 100, and 1 is raised to 2.
        assertEquals(listOf("100", "100", "2"), typed)

        assertEquals("保证金付款¥ 9.0", group.findViewById<TextView>(R.id.pay_deposit).text.toString())
        group.findViewById<RadioButton>(R.id.pay_deposit).isChecked = true
        // Checking the deposit option, priced ¥ 9.0, reveals the deposit note.
        assertEquals(View.VISIBLE, group.findViewById<View>(R.id.des_earnest_money).visibility)
        // 5斤 山东, not 15斤 山东, whose name holds it.
        group.choose(0, 0)
        val order = group.submit()
        // The intent carries payFull false and the group size 2 as both goods_num and member_num.
        // Sku 101 belongs to the choice 0, 0.
        assertEquals(listOf(false, 2, 2, "101"), listOf(order.getBooleanExtra("payFull", true),
            order.getIntExtra("goods_num", 0), order.getIntExtra("member_num", 0), order.getStringExtra("specs_id")))
    }

    @Test
    fun buyingAloneKeepsAFloorOfOneAndASingleSkuNeedsNoChoice() {
        loggedIn()
        val single = open(detail(2).tv_single_buy)
        single.findViewById<View>(R.id.btn_sku_quantity_minus).performClick()
        // Buying alone starts at 1, and minus cannot go below it.
        assertEquals("1", single.quantity())
        repeat(2) { single.findViewById<View>(R.id.btn_sku_quantity_plus).performClick() }
        assertEquals("3", single.quantity())
        // A number too long to be a quantity keeps the last one; 0 is raised to the floor.
        val typed = listOf("99999999999", "0").map { single.findViewById<EditText>(R.id.et_sku_quantity_input).setText(it); single.quantity() }
        assertEquals(listOf("3", "1"), typed)
        single.findViewById<EditText>(R.id.et_sku_quantity_input).setText("")
        // With the field empty, the order goes out with quantity 1. Goods 2 has the single sku
        // 201, which is used without any choice.
        val order = single.submit()
        assertEquals(listOf(1, "201", true), listOf(order.getIntExtra("goods_num", 0), order.getStringExtra("specs_id"), order.getBooleanExtra("payFull", false)))
    }
}
