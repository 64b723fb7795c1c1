/*
 * A logged-in user's saved address shows on AddressAct, and its edit entry starts EditAddressAct.
 * On that screen, saving rejects each field in turn with its toast: name, an 11-digit phone, a
 * full province, city and area, and detail. A two-level pick still counts as incomplete; a
 * three-level pick completes it. A valid save finishes the screen, and resuming AddressAct shows
 * the new address, which the backend user also holds.
 */
package com.telriro.groupbuy

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.telriro.groupbuy.activity.AddressAct
import com.telriro.groupbuy.activity.EditAddressAct
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AddressTest : AppTest() {
    /**
     * Opens the area picker, taps the item at each given position in that level's ListView in
     * turn, then presses the picker's only Button.
     */
    private fun EditAddressAct.pickArea(vararg positions: Int) {
        ll_choose_area.performClick()
        val picker = dialog()!!.window!!.decorView
        positions.forEachIndexed { level, position ->
            val list = picker.all(ListView::class.java)[level]
            list.performItemClick(null, position, position.toLong())
        }
        picker.all(Button::class.java).single().performClick()
    }

    @Test
    fun editingTheAddressChecksEachFieldAndSavesIt() {
        val user = loggedIn()
        val controller = Robolectric.buildActivity(AddressAct::class.java).setup()
        val address = controller.get()
        fun shown() = listOf(R.id.user_name, R.id.user_telephone, R.id.user_address).map { address.findViewById<TextView>(it).text.toString() }
        await("address") { shown()[0] == "张三" }
        assertEquals(listOf("张三", user.mobile, "广东省 广州市 天河区 体育西路1号"), shown())
        address.findViewById<TextView>(R.id.goto_edit_address).performClick()
        awaitStarted(EditAddressAct::class.java)

        val edit = launch<EditAddressAct>()
        fun save(message: String) {
            edit.bt_edit_address.performClick()
            assertEquals(message, toast())
        }
        save("请填写收件人姓名")
        edit.et_name.setText("李四")
        edit.et_phone.setText("1391234567")
        save("请填写11位手机号码")
        edit.et_phone.setText("13912345678")
        save("请选择省市区")
        edit.pickArea(1, 2)
        // Two levels leave the area part blank, so the next save still asks for the area.
        assertEquals("广东省    东莞市    ", edit.tv_area.text.toString())
        save("请选择省市区")
        edit.pickArea(2, 1, 1)
        assertEquals("浙江省    宁波市    江北区", edit.tv_area.text.toString())
        save("请填写详细地址")
        edit.et_detail_address.setText("中山路8号")
        edit.bt_edit_address.performClick()
        await("saved") { edit.isFinishing }

        // The test relies on pausing and resuming AddressAct to bring up the saved address.
        controller.pause().resume()
        await("new address") { shown()[0] == "李四" }
        assertEquals(listOf("李四", "13912345678", "浙江省 宁波市 江北区 中山路8号"), shown())
        // The backend's record changed too, not only the screen.
        assertTrue(user.address["detail"] == "中山路8号")
    }
}
