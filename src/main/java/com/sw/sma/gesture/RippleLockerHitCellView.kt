package com.sw.sma.gesture

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.IHitCellView

/**
 * Draws a hit cell as a light ring around a solid dot, in hitColor or, after a wrong pattern,
 * errorColor.
 */
class RippleLockerHitCellView : IHitCellView {
    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    var hitColor: Int = Color.parseColor("#3370FF")
    var errorColor: Int = Color.parseColor("#FE0102")

    override fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean) {
        val layerId = canvas.save()
        val color = if (isError) errorColor else hitColor
        paint.color = color
        paint.alpha = 0x33
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, paint)
        paint.color = color
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 3.0f, paint)
        canvas.restoreToCount(layerId)
    }
}
