// Stand-in for Android-PickerView's OptionsPickerView, which no registry here serves: a dialog with
// three linked option lists (each level lists the entries under the one chosen before it) and a
// confirm button that reports the chosen positions.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.model.IPickerViewData

class OptionsPickerView<T>(
    private val context: Context,
    private val listener: OnOptionsSelectListener,
    title: String,
    dividerColor: Int,
    private val textColor: Int,
    private val textSize: Int
) {
    private val dialog = Dialog(context)
    private val levels = List(3) { ListView(context).apply { choiceMode = AbsListView.CHOICE_MODE_SINGLE } }
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>> = emptyList()
    private var options3: List<List<List<T>>> = emptyList()

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The title reuses the content size and colour here; the library styles it separately
        // through setTitleSize and setTitleColor.
        root.addView(TextView(context).apply { text = title; textSize = this@OptionsPickerView.textSize.toFloat(); setTextColor(textColor) })
        root.addView(View(context).apply { setBackgroundColor(dividerColor) }, LinearLayout.LayoutParams(-1, 2))
        val row = LinearLayout(context)
        levels.forEach { row.addView(it, LinearLayout.LayoutParams(0, 600, 1f)) }
        root.addView(row)
        root.addView(Button(context).apply {
            // Only a confirm button here; Android-PickerView also shows a cancel button beside the
            // title.
            text = "确定"
            setOnClickListener {
                dialog.dismiss()
                listener.onOptionsSelect(chosen(0), chosen(1), chosen(2), it)
            }
        })
        levels[0].setOnItemClickListener { _, _, _, _ -> fillLevel2() }
        levels[1].setOnItemClickListener { _, _, _, _ -> fillLevel3() }
        dialog.setContentView(root)
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>, options3Items: List<List<List<T>>>) {
        options1 = options1Items
        options2 = options2Items
        options3 = options3Items
        fill(0, options1)
        fillLevel2()
    }

    fun show() = dialog.show()

    /** The checked position of a level; an empty level reports 0. */
    private fun chosen(level: Int) = levels[level].checkedItemPosition.coerceAtLeast(0)

    private fun fillLevel2() {
        fill(1, options2.getOrNull(chosen(0)).orEmpty())
        fillLevel3()
    }

    private fun fillLevel3() {
        fill(2, options3.getOrNull(chosen(0))?.getOrNull(chosen(1)).orEmpty())
    }

    private fun fill(level: Int, items: List<T>) {
        val texts = items.map { (it as? IPickerViewData)?.pickerViewText ?: it.toString() }
        levels[level].adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (super.getView(position, convertView, parent) as TextView).apply {
                    // Every row gets the centre colour here, while the library uses it only for
                    // the selected item and setTextColorOut for the rest.
                    setTextColor(textColor)
                    textSize = this@OptionsPickerView.textSize.toFloat()
                }
        }
        if (texts.isNotEmpty()) levels[level].setItemChecked(0, true)
    }
}
