// Stand-in for MarqueeView (com.sunfusheng.marqueeview), which no registry here serves: shows a text
// and, when it has several lines, flips through them one at a time.
package com.sunfusheng.marqueeview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import android.widget.ViewFlipper

class MarqueeView(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {
    init {
        flipInterval = 3000
    }

    fun startWithText(text: String?) {
        stopFlipping()
        removeAllViews()
        text.orEmpty().split("\n").filter { it.isNotBlank() }.forEach { line ->
            addView(TextView(context).apply {
                this.text = line
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            })
        }
        if (childCount > 1) startFlipping()
    }
}
