// Stand-in for LoadingView's LVGearsTwo (com.ldoublem.loadingviewlib), which no registry here serves:
// two toothed wheels in the set colour, turning against each other while the animation runs.
package com.ldoublem.loadingviewlib.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class LVGearsTwo(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 4f }
    private var animator: ValueAnimator? = null
    private var angle = 0f

    fun setViewColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun startAnim(duration: Int) {
        stopAnim()
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            this.duration = duration.toLong() * 4
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { angle = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    fun stopAnim() {
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width / 4f, height / 2f) * 0.7f
        drawGear(canvas, width / 2f - radius, height / 2f, radius, angle)
        drawGear(canvas, width / 2f + radius, height / 2f, radius, -angle + 30f)
    }

    private fun drawGear(canvas: Canvas, cx: Float, cy: Float, radius: Float, rotation: Float) {
        canvas.save()
        canvas.rotate(rotation, cx, cy)
        canvas.drawCircle(cx, cy, radius * 0.6f, paint)
        for (tooth in 0 until 6) {
            canvas.drawLine(cx, cy, cx, cy - radius, paint)
            canvas.rotate(60f, cx, cy)
        }
        canvas.restore()
    }
}
