/*
 * Draws each normal-state pattern-lock cell as a filled dot, using one Paint whose dither,
 * anti-alias, round joins and caps and fill style are set once in init. The colors can be changed
 * through chained setters, and draw fills with the hit color.
 */
package com.sw.sma.gesture

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.INormalCellView

class RippleLockerNormalCellView: INormalCellView {
    private val paint = Paint()
    var hitColor: Int = Color.parseColor("#E0E3EB")
        private set
    var errorColor: Int = Color.parseColor("#FE0102")
        private set

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
    }

    fun setHitColor(hitColor: Int): RippleLockerNormalCellView {
        this.hitColor = hitColor
        return this
    }

    fun setErrorColor(errorColor: Int): RippleLockerNormalCellView {
        this.errorColor = errorColor
        return this
    }

    private fun getColor(isError: Boolean): Int = if (isError) errorColor else hitColor

    /**
     * The save and restoreToCount pair keeps any canvas state changed while drawing from leaking
     * into later cells.
     */
    override fun draw(canvas: Canvas, cellBean: CellBean) {
        val layerId = canvas.save()
        paint.color = getColor(false)
        // The dot's radius is a third of the cell's, so a cell with radius 30 gets a dot of radius
        // 10 at its center.
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 3.0f, paint)
        canvas.restoreToCount(layerId)
    }

}
