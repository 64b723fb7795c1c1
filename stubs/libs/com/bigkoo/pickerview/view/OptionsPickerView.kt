// Stand-in for Android-PickerView's OptionsPickerView, which no registry here serves: a dialog with
// three linked option wheels (each level lists the entries under the one chosen before it) and a
// confirm button that reports the chosen positions.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.model.IPickerViewData

class OptionsPickerView<T>(
    context: Context,
    private val listener: OnOptionsSelectListener,
    title: String,
    dividerColor: Int,
    private val textColor: Int,
    private val textSize: Int
) {
    private val dialog = Dialog(context)
    private val wheels = List(3) { NumberPicker(context) }
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>> = emptyList()
    private var options3: List<List<List<T>>> = emptyList()

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply { text = title; textSize = this@OptionsPickerView.textSize.toFloat(); setTextColor(textColor) })
        root.addView(View(context).apply { setBackgroundColor(dividerColor) }, LinearLayout.LayoutParams(-1, 2))
        val row = LinearLayout(context)
        wheels.forEach { row.addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
        root.addView(row)
        root.addView(Button(context).apply {
            text = "确定"
            setOnClickListener {
                dialog.dismiss()
                listener.onOptionsSelect(wheels[0].value, wheels[1].value, wheels[2].value, it)
            }
        })
        wheels[0].setOnValueChangedListener { _, _, _ -> fillLevel2() }
        wheels[1].setOnValueChangedListener { _, _, _ -> fillLevel3() }
        dialog.setContentView(root)
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>, options3Items: List<List<List<T>>>) {
        options1 = options1Items
        options2 = options2Items
        options3 = options3Items
        fill(wheels[0], options1)
        fillLevel2()
    }

    fun show() = dialog.show()

    private fun fillLevel2() {
        fill(wheels[1], options2.getOrNull(wheels[0].value).orEmpty())
        fillLevel3()
    }

    private fun fillLevel3() {
        fill(wheels[2], options3.getOrNull(wheels[0].value)?.getOrNull(wheels[1].value).orEmpty())
    }

    /** An empty level keeps position 0 and is hidden. */
    private fun fill(wheel: NumberPicker, items: List<T>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(items.size - 1, 0)
        wheel.value = 0
        if (items.isNotEmpty()) {
            wheel.displayedValues = items.map { (it as? IPickerViewData)?.pickerViewText ?: it.toString() }.toTypedArray()
        }
        wheel.visibility = if (items.isEmpty()) View.INVISIBLE else View.VISIBLE
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.textColor = textColor
            wheel.textSize = textSize * wheel.resources.displayMetrics.scaledDensity
        }
    }
}
