// Stand-in for Android-PickerView's OptionsPickerBuilder, which no registry here serves: collects
// the title, colours and text size for the options picker it builds.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var title = ""
    private var dividerColor = Color.LTGRAY
    private var textColorCenter = Color.BLACK
    private var contentTextSize = 18

    fun setTitleText(title: String) = apply { this.title = title }

    fun setDividerColor(color: Int) = apply { dividerColor = color }

    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }

    fun setContentTextSize(size: Int) = apply { contentTextSize = size }

    fun <T> build(): OptionsPickerView<T> =
        OptionsPickerView(context, listener, title, dividerColor, textColorCenter, contentTextSize)
}
