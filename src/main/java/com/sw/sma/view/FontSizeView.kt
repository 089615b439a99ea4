/*
 * Draws a gray track with evenly spaced stops and a larger thumb at position, with the track inset
 * by half the view height at each end. Every touch event moves the thumb to the stop nearest the
 * touch's x. The listener is called only when the stop changes, and setDefaultPosition moves the
 * thumb without calling it.
 */
package com.sw.sma.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Font size slider: a line with three stops (0 small, 1 standard, 2 large) and a thumb that
 * snaps to the stop nearest the touch, reporting each new position.
 */
class FontSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnChangeCallbackListener {
        fun onChangeListener(position: Int)
    }

    private val count = 3
    private var position = 1
    private var listener: OnChangeCallbackListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    fun setChangeCallbackListener(listener: OnChangeCallbackListener) {
        this.listener = listener
    }

    fun setDefaultPosition(position: Int) {
        this.position = position
        invalidate()
    }

    private fun stopX(i: Int): Float {
        val margin = height / 2f
        // With height 60 and width 600 the margin is 30, so the stops fall at x = 30, 300 and 570.
        return margin + (width - 2 * margin) * i / (count - 1)
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.GRAY
        canvas.drawLine(stopX(0), y, stopX(count - 1), y, paint)
        for (i in 0 until count) canvas.drawCircle(stopX(i), y, 6f, paint)
        paint.color = Color.parseColor("#095495")
        canvas.drawCircle(stopX(position), y, height / 3f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Down, move and up events all snap; the range 0 until 3 is never empty, so the fallback
        // is not reached.
        val nearest = (0 until count).minByOrNull { Math.abs(stopX(it) - event.x) } ?: position
        if (nearest != position) {
            position = nearest
            invalidate()
            listener?.onChangeListener(position)
        }
        // Returning true keeps the view receiving the rest of the gesture's events.
        return true
    }
}
