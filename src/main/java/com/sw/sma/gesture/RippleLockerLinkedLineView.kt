/*
 * Builds one Path through the centres of the hit cells, taken from cellBeanList in the order of
 * hitIndexList, and extends it to the finger when a finger position is given. It then strokes the
 * path in the line or error colour. The stroke style stays fixed on the shared paint, while colour
 * and width are set again on each draw.
 */
package com.sw.sma.gesture

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.ILockerLinkedLineView

/**
 * Draws the line through the hit cells, in draw order, on to the finger's position.
 */
class RippleLockerLinkedLineView : ILockerLinkedLineView {
    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    var lineColor: Int = Color.parseColor("#3370FF")
    var errorColor: Int = Color.parseColor("#FE0102")
    var lineWidth: Float = 6f

    override fun draw(
        canvas: Canvas, hitIndexList: List<Int>, cellBeanList: List<CellBean>,
        endX: Float, endY: Float, isError: Boolean
    ) {
        // With no hit cell there is no start point for moveTo, so nothing is drawn, not even a
        // line to the finger.
        if (hitIndexList.isEmpty()) return
        val path = Path()
        hitIndexList.forEachIndexed { i, index ->
            val cell = cellBeanList[index]
            if (i == 0) path.moveTo(cell.x, cell.y) else path.lineTo(cell.x, cell.y)
        }
        // A zero or negative coordinate counts as no finger, so for example endX 0 ends the line
        // at the last hit cell.
        if (endX > 0 && endY > 0) path.lineTo(endX, endY)
        paint.color = if (isError) errorColor else lineColor
        paint.strokeWidth = lineWidth
        val layerId = canvas.save()
        canvas.drawPath(path, paint)
        canvas.restoreToCount(layerId)
    }
}
