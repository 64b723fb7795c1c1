// Stand-in for LoadingView's LVCircularJump (com.ldoublem.loadingviewlib), which no registry here
// serves: a row of dots in the set colour, one after another jumping while the animation runs.
package com.ldoublem.loadingviewlib.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LVCircularJump(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var animator: ValueAnimator? = null
    private var progress = 0f

    fun setViewColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun startAnim(duration: Int) {
        stopAnim()
        animator = ValueAnimator.ofFloat(0f, DOTS.toFloat()).apply {
            this.duration = duration.toLong() * DOTS
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    fun stopAnim() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width / (DOTS * 3f), height / 4f)
        for (i in 0 until DOTS) {
            val jump = if (animator != null && progress.toInt() == i) radius * 2 * (1 - 2 * Math.abs(progress - i - 0.5f)) else 0f
            canvas.drawCircle(width * (2 * i + 1f) / (2 * DOTS), height - radius - jump, radius, paint)
        }
    }

    private companion object {
        const val DOTS = 3
    }
}
